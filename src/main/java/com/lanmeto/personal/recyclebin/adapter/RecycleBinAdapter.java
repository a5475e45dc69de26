/*
 * List adapter that renders recycle-bin entries (RecycleDoc) as rows and reuses inflated rows
 * through a ViewHolder stored in the view tag. Callers fill the list with replaceDocs, switch
 * selection mode with setSelectMode and register an arrow listener. getView then delegates to
 * bindView, which shows either the check box or the right arrow depending on the mode and fills in
 * the name, icon, time and size. The adapter never notifies its list view itself, so rows redraw
 * only when the caller triggers that.
 */
package com.lanmeto.personal.recyclebin.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

import java.util.ArrayList;
import java.util.Date;

public class RecycleBinAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created once in the constructor and never replaced. replaceDocs copies into it, so getDocs
     * returns the same live list the adapter reads.
     */
    private ArrayList<RecycleDoc> docs;
    /**
     * When true, rows show the check box and hide the arrow. It is read on every bind, so a change
     * appears only after rows are rebound.
     */
    private boolean selectMode;

    /**
     * Invoked directly by the arrow click handler, so it must be set before any arrow can be
     * tapped.
     */
    private OnArrowClickListener arrowListener;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
    public boolean isSelectMode() {
        return selectMode;
    }

    public interface OnArrowClickListener {
        void onArrowClick(RecycleDoc doc);
    }

    public RecycleBinAdapter(Context context) {
        this.context = context;
        if (docs == null) {
            docs = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return docs.size();
    }

    @Override
    public Object getItem(int position) {
        return docs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry across replaceDocs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses the holder kept in the tag. A recycled view without a tag is handled like no
        // view, and a new row is inflated.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.module_personal_item_recyclebin_listview, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // Both new and recycled rows are bound here, so every text, icon and listener is
        // overwritten each time.
        bindView(viewHolder, position);
        return convertView;
    }

    /**
     * Copies the entries into the existing list instead of keeping the caller's list, so later
     * adds or removes on the argument do not affect the adapter. A null argument throws after the
     * list has already been cleared.
     */
    public void replaceDocs(ArrayList<RecycleDoc> docs) {
        this.docs.clear();
        this.docs.addAll(docs);
    }

    /**
     * Returns the internal list itself, so callers that change doc.checked on its entries see the
     * effect at the next bind.
     */
    public ArrayList<RecycleDoc> getDocs() {
        return docs;
    }

    public void setArrowListener(OnArrowClickListener arrowListener) {
        this.arrowListener = arrowListener;
    }

    /**
     * tag must be a ViewHolder and position must be within docs; otherwise the cast or the get
     * throws.
     */
    public void bindView(Object tag, int position) {
        RecycleDoc doc = docs.get(position);
        final ViewHolder holder = (ViewHolder) tag;

        // The arrow and the check box are exclusive: the arrow shows only outside select mode.
        holder.updateArrow(!selectMode);

        holder.cb_select.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // setChecked runs before the new listener is attached. On a recycled row, the listener
        // from the previous bind still receives any state change here and plays its scale
        // animation.
        holder.cb_select.setChecked(doc.checked);
        // Passes the visibility that was just set. A visible check box slides in from its current
        // translation, and a hidden one is parked at -20 px.
        animateVisibility(holder.cb_select.getVisibility() == View.VISIBLE, holder.cb_select);
        holder.cb_select.setOnCheckedChangeListener((buttonView, isChecked) -> {
            animateScale(holder.cb_select);
        });

        // The lambda captures this row's doc, so each rebind replaces the listener with one for
        // the new entry.
        holder.fl_right_arrow.setOnClickListener(v -> {
            arrowListener.onArrowClick(doc);
        });

        // Entries with both docname and doctype are shown with the fixed recycle-bin icon and
        // their type name in the time slot. All others are shown as files or folders, where a size
        // of -1 marks a folder.
        if (!TextUtils.isEmpty(doc.docname) && !TextUtils.isEmpty(doc.doctype)) {
            holder.tv_file_name.setText(doc.docname);
            holder.iv_icon.setImageResource(R.drawable.icon_recyclebin);
            holder.tv_file_size.setText("");
            holder.tv_file_time.setText(doc.getTypename());
        } else {
            holder.iv_icon.setImageResource(SdcardFileUtil.getFileDrawable(doc.name, doc.size == -1));
            holder.tv_file_name.setText(doc.name);
            // modified is divided by 1000 before becoming a Date, which takes milliseconds, so the
            // stored value is in microseconds. For example, 1,500,000,000,000,000 becomes
            // 1,500,000,000,000 ms.
            holder.tv_file_time.setText(TimeUtil.getStandardTime(new Date(doc.modified / 1000)));
            // Folders get an empty size text, so a recycled row never keeps an earlier file's
            // size.
            holder.tv_file_size.setText(doc.size != -1 ? SdcardFileUtil.FormetFileSize(doc.size) : "");
        }
    }

    static class ViewHolder {
        @BindView(R.id.cb_select)
        public CheckBox cb_select;
        @BindView(R.id.tv_file_name)
        public ASTextView tv_file_name;
        @BindView(R.id.iv_icon)
        public ImageView iv_icon;
        @BindView(R.id.tv_file_time)
        public ASTextView tv_file_time;
        @BindView(R.id.tv_file_size)
        public ASTextView tv_file_size;
        @BindView(R.id.fl_right_arrow)
        public View fl_right_arrow;
        @BindView(R.id.iv_right_arrow)
        public ImageView iv_right_arrow;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Shows or hides the arrow icon and its touch area together. Disabling the area means a
         * hidden arrow cannot fire clicks.
         */
        void updateArrow(boolean visible) {
            iv_right_arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
            fl_right_arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
            fl_right_arrow.setEnabled(visible);
        }
    }

    /**
     * A visible view slides from its current translationX back to 0 over 250 ms. A hidden view is
     * moved to -20, so the next time it becomes visible it slides in from there.
     */
    private void animateVisibility(boolean visible, View view) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                    view.getTranslationX(), 0);
            animator.setDuration(250);
            animator.start();
            view.setTranslationX(0);
        } else {
            view.setVisibility(View.GONE);
            view.setTranslationX(-20);
        }
    }

    private void animateScale(View view) {
        // Keyframes for a 150 ms bounce: the box grows from half size to 1.3 times its size, then
        // settles back to 1.
        float[] scaleFactors = new float[] {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f};

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleFactors);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleFactors);

        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes run in one set, so they stay in step and the box scales evenly.
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(150);
        animatorSet.start();
    }
}
