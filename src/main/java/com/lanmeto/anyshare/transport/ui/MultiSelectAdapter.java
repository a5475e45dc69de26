/*
 * Abstract list-adapter base that holds the rows and a separate list of selected rows. Subclasses
 * call bindItem from getView, which wires the row click, long-click and checkbox according to
 * selectMode. Every selection change posts FileEvent 9 and then 10 on EventBus. Long-pressing a
 * row shows a popup whose tap calls the subclass's removeItem. setItems swaps the whole list, and
 * leaving select mode clears the selection.
 */
package com.lanmeto.anyshare.transport.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.libcommon.util.DisplayUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class MultiSelectAdapter<T> extends BaseAdapter {

    protected boolean selectMode = false;
    /**
     * Membership uses ArrayList contains and remove, so it depends on T's equals. setItems does
     * not clear it; only setSelectMode(false) and selectAll empty it.
     */
    protected ArrayList<T> selectedItems;
    protected ArrayList<T> items;//item列表
    protected Context context;//上下文环境

    public MultiSelectAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        this.selectedItems = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();// 返回item个数
    }

    @Override
    public T getItem(int position) {//按位置获取item
        // Position -1, or one at or past the end, gives null. Other negative positions still reach
        // items.get.
        if (position == -1 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list by reference and redraws.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Placeholder that returns no view; subclasses override it with real rows.
        return null;
    }


    public ArrayList<T> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode empties the selection; entering it keeps whatever is already
        // selected.
        if (!selectMode && !CollectionUtils.isEmpty(selectedItems)) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public void selectAll(boolean all) {
        if (!all) {

            if (!CollectionUtils.isEmpty(selectedItems)) {
                selectedItems.clear();
            }

        } else {

            if (!CollectionUtils.isEmpty(selectedItems)) {
                selectedItems.clear();
            }



            // Clears first so repeated calls never duplicate entries, then adds every current
            // item. Example: 3 rows with 1 selected end with exactly those 3 selected.
            @SuppressWarnings("unchecked")
            ArrayList<T> items_arr = (ArrayList<T>) items.clone();
            selectedItems.addAll(items_arr);

        }

        notifyDataSetChanged();
    }

    /**
     * Showing slides the view from its current translationX to 0 over 250 ms. Hiding sets GONE and
     * an offset of -20, so the next show slides in from -20.
     */
    private void animateVisibility(boolean visibleItem, View imageView) {
        if (visibleItem) {
            imageView.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(imageView, "translationX", imageView.getTranslationX(), 0);
            objectAnimator.setDuration(250).start();
            imageView.setTranslationX(0);
        } else {

            imageView.setVisibility(View.GONE);
            imageView.setTranslationX(-20);

        }
    }

    /**
     * Scale rises from 0.5 to 1.3 and settles back at 1.0, on both axes together, over 150 ms.
     */
    private void playBounce(View target) {
        float[] values = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f,
                1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, "scaleX", values),
                ObjectAnimator.ofFloat(target, "scaleY", values));
        set.setDuration(150);
        set.start();
    }

    /**
     * Always posts FileEvent 9 and then FileEvent 10, in that order.
     */
    public void onSelectionChanged() {
        EventBus.getDefault().post(new AppEvent.FileEvent(9));
        postSelectionUpdated();
    }

    private void postSelectionUpdated() {
        EventBus.getDefault().post(new AppEvent.FileEvent(10));
    }

    // 绑定复选框（多选模式下显示）
    private void bindCheckBox(final CheckBox checkBox, final T item) {
        animateVisibility(selectMode, checkBox);
        // Detaching the listener before restoring the checked state keeps a recycled row from
        // playing the bounce; it is attached again right after.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedItems.contains(item));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this,buttonView,isChecked);
                playBounce(checkBox);//勾选变化时播放动画
            }
        });
        // Selection changes only here, in the click handler, so the programmatic setChecked calls
        // never alter selectedItems.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                if (selectedItems.contains(item)) {//已经被选中
                    selectedItems.remove(item);//remove
                    checkBox.setChecked(false);//复选框显示为不选中
                    onSelectionChanged();//回调事件
                } else {
                    selectedItems.add(item);
                    checkBox.setChecked(true);//选中
                    onSelectionChanged();
                }
            }
        });
    }

    /**
     * Subclasses call this from getView with the row and its checkbox. It always rebinds all three
     * handlers, so a recycled row drops the behavior from its previous item and mode.
     */
    public void bindItem(View itemView, CheckBox checkBox, T item) {
        bindClick(itemView, checkBox, item);
        bindLongClick(itemView, item);
        bindCheckBox(checkBox, item);
    }

    private void bindClick(View itemView, final CheckBox checkBox, final T item) {
        // In select mode, tapping the row toggles selection the same way as the checkbox;
        // otherwise the tap goes to onClickListener.
        if (selectMode) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this,v);
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                        checkBox.setChecked(false);
                        onSelectionChanged();
                    } else {
                        selectedItems.add(item);
                        checkBox.setChecked(true);
                        onSelectionChanged();
                    }
                }
            });
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this,v);
                    onClickListener(item);
                }
            });
        }
    }

    private void bindLongClick(View itemView, final T item) {
        if (selectMode) {
            // In select mode the listener is cleared explicitly, so a recycled row does not keep a
            // popup handler from normal mode.
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showClearPopup(v, item);
                    // Returns true, so the long press is reported as consumed.
                    return true;
                }
            });
        }

    }

    /**
     * Hook for a plain tap outside select mode; it does nothing unless a subclass overrides it.
     */
    public void onClickListener(T item) {
    }

    private void showClearPopup(final View view, final T item) {
        TextView textView = new TextView(context);
        textView.setText(R.string.transport_clear_all);
        textView.setTextSize(16);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setBackgroundResource(R.drawable.clear_pop);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setPadding(0, 0, 0, DisplayUtil.dipToPx(context, 12));
        textView.setGravity(Gravity.CENTER);

        // Focusable popup. The background drawable together with setOutsideTouchable lets a touch
        // outside close it.
        final PopupWindow clearPopup = new PopupWindow(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        clearPopup.setBackgroundDrawable(new BitmapDrawable());
        clearPopup.setOutsideTouchable(true);

        //删除并关闭弹窗
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                removeItem(item);
                clearPopup.dismiss();
            }
        });

        // The popup is centered horizontally with its top 50 px above the row's top on screen.
        // Example: a row at screen y 400 puts the popup at y 350.
        int marginHeight = 50;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1] - marginHeight;
        if (!(clearPopup instanceof PopupWindow)) {
            clearPopup.showAtLocation(view, Gravity.CENTER | Gravity.TOP, 0, y);
        } else {
            VdsAgent.showAtLocation(clearPopup, view, Gravity.CENTER | Gravity.TOP, 0, y);
        }


    }


    /**
     * Subclasses define what removing a row means; it is called from the long-press popup.
     */
    public abstract void removeItem(T item);

}
