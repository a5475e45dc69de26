/*
 * Base list adapter for the transfer screens that keeps the row data, a parallel list of selected
 * rows and a selection-mode flag. Subclasses build the rows in getView and call bindItem for each
 * one. bindItem attaches click, long-press and checkbox handlers that match the current mode. In
 * selection mode, taps add or remove the row's item in selectedItems and post selection events on
 * EventBus. Outside it, a tap goes to onItemClick and a long press opens a one-entry popup that
 * calls deleteItem. Because the mode is read only at bind time, every mode or selection change
 * ends in notifyDataSetChanged so rows are bound again.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.animation.Animator;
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
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.libcommon.utils.SizeUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public abstract class BaseTransportAdapter<T> extends BaseAdapter {

    /**
     * Selection is tracked by contains and remove on this list, so it depends on the item type's
     * equals.
     */
    protected ArrayList<T> items;// 数据
    protected ArrayList<T> selectedItems;// 选中的数据
    protected Context context;

    protected boolean selectionMode = false;// 可选择模式

    public BaseTransportAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        selectedItems = new ArrayList<T>();
    }

    private void postRefreshEvent(){
        EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.REFRESH_SELECT_ALL_LABEL));
    }
    /**
     * Handlers are chosen per mode when a row is bound, so the rebind from notifyDataSetChanged is
     * what switches the listeners. Leaving the mode drops the whole selection. Entering it keeps
     * any items already selected.
     */
    public void setSelectionMode(boolean selected) {
        selectionMode = selected;
        if (!selected && !ListUtils2.isEmpty(selectedItems)) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {// 获得长度
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * A position of -1 or a position at or past the end gives null. Any other negative position
     * reaches ArrayList.get and throws.
     */
    @Override
    public T getItem(int position) {// 获得子选项数据
        if (position == -1) {
            return null;
        }
        if (position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * The list is replaced by reference, not copied, so later changes the caller makes to it show
     * up after the next notify.
     */
    public void setItems(ArrayList<T> items) {// 设置数据
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<T> getSelectedItems() {// 获得选中的数据项
        return selectedItems;
    }
    //发送选中状态变化与刷新事件
    public void notifySelectionChanged() {
        // Every selection change posts both events, the count refresh first, then the label one.
        EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.REFRESH_CLEAR_ALL_COUNT));
        postRefreshEvent();
    }

    /**
     * The selection is cleared before the copy is added, so selecting all twice still holds each
     * item once. For example, 3 items with 1 already selected end with exactly 3 selected. No
     * selection events are posted here, only a rebind.
     */
    public void selectAll(boolean selectAll) {// 全选/全不选
        if (!selectAll) {
            if (!ListUtils2.isEmpty(selectedItems)) {
                selectedItems.clear();
            }
        } else {
            if (!ListUtils2.isEmpty(selectedItems)) {
                selectedItems.clear();
            }
            // The items are added from a shallow clone of the list, so selectedItems holds the
            // same item objects but in its own list.
            ArrayList<T> temp = (ArrayList<T>) items.clone();
            selectedItems.addAll(temp);
        }
        notifyDataSetChanged();
    }

    /**
     * In selection mode, a tap on the row toggles membership and the checkbox the same way a tap
     * on the box does. Otherwise it reports the item to onItemClick.
     */
    private void bindCheckClick(View view, final CheckBox checkBox, final T item) {//监听选中状态
        if (selectionMode) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                        checkBox.setChecked(false);
                        notifySelectionChanged();
                    } else {
                        selectedItems.add(item);
                        checkBox.setChecked(true);
                        notifySelectionChanged();
                    }
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }
    }

    private void bindLongClick(View view, final T item) {//监听长按事件
        if (selectionMode) {
            // While selecting, the long-press handler is removed so the delete popup cannot open.
            view.setOnLongClickListener(null);
        } else {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(v, item);
                    // Returning true consumes the long press, so the row click does not fire.
                    return true;
                }
            });
        }
    }

    /**
     * Hiding parks the view 20 px to the left. The next show starts the slide from that offset, so
     * a box that was gone animates from -20 to 0 over 250 ms.
     */
    private void animateVisibility(boolean show, View view) {
        if (show) {
            view.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0.0f);
            anim.setDuration(250);
            anim.start();
            view.setTranslationX(0);
        } else {
            view.setVisibility(View.GONE);
            view.setTranslationX(-20.0f);
        }
    }

    /**
     * The 14 keyframes spread over 150 ms grow the box from half size up to 1.3 times, then settle
     * it back to 1.0.
     */
    private void playScaleAnimation(final View checkBox) {
        float[] scales = {0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F, 1.1F, 1.2F, 1.3F, 1.25F, 1.2F, 1.15F, 1.1F, 1.0F};
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(new Animator[]{
                ObjectAnimator.ofFloat(checkBox, "scaleX", scales),
                ObjectAnimator.ofFloat(checkBox, "scaleY", scales)
        });
        animSet.setDuration(150);
        animSet.start();
    }

    /**
     * The checked state is restored from selectedItems on every bind, since recycled views still
     * carry the previous row's state.
     */
    private void bindCheckBox(final CheckBox checkBox, final T o) {//选项框状态
        animateVisibility(selectionMode, checkBox);
        checkBox.setChecked(selectedItems.contains(o));
        // Any checked change, including the one made by the click handler below, plays the pop
        // animation.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playScaleAnimation(checkBox);
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.contains(o)) {
                    selectedItems.remove(o);
                    checkBox.setChecked(false);
                    notifySelectionChanged();
                } else {
                    selectedItems.add(o);
                    checkBox.setChecked(true);
                    notifySelectionChanged();
                }

            }
        });
    }

    /**
     * Subclasses call this from getView for each row. The order does not matter because each step
     * sets a different listener.
     */
    public void bindItem(View view, CheckBox checkBox, final T item) {
        bindCheckClick(view, checkBox, item);
        bindLongClick(view, item);
        bindCheckBox(checkBox, item);
    }

    /**
     * The popup holds one centred white label. Tapping it deletes the pressed item and then closes
     * the popup.
     */
    private void showPopupMenu(View v, final T item) {
        TextView tv = new TextView(context);
        tv.setText(R.string.transport_clear_all);
        tv.setTextSize(16);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        tv.setBackgroundResource(R.drawable.clear_pop);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setPadding(0, 0, 0, SizeUtils.dp2px(12));
        tv.setGravity(Gravity.CENTER);

        // A focusable popup with a background and outside touch enabled closes when the user
        // touches outside it.
        final PopupWindow popWindow = new PopupWindow(tv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(item);

                popWindow.dismiss();
            }
        });

        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        // The popup is pinned top-centre, 50 px above the pressed row's screen top. A row whose
        // top sits at y = 800 gets the popup at y = 750.
        popWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, locations[1] - 50);
    }

    /**
     * Called from the long-press popup. Subclasses decide what deleting one item means.
     */
    public abstract void deleteItem(T t);//删除选项

    /**
     * The default does nothing. Subclasses override it to act on taps outside selection mode.
     */
    public void onItemClick(T item) {// 点击子选项事件
    }
}
