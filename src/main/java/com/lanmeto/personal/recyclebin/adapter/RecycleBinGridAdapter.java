/*
 * Grid version of the recycle-bin adapter: it renders each RecycleDoc as a tile with an icon, name
 * and time, and reuses tiles through a holder stored in the view tag. Callers load entries with
 * replaceDocs, switch selection mode with setSelectMode and set an arrow listener. getView
 * inflates or reuses a tile and passes it to bindView. Unlike the list rows, tiles mark selection
 * with a border drawable, leave the arrow area as the layout defines it in both modes, show no
 * size text and pad the icon in proportion to the screen width.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

import java.util.ArrayList;
import java.util.Date;

public class RecycleBinGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created in the constructor and afterwards only cleared and refilled, so getDocs hands out
     * the live list the grid draws from.
     */
    private ArrayList<RecycleDoc> docs;
    private boolean selectMode;

    /**
     * Invoked from the arrow click without a null check, so it must be set before tiles become
     * clickable.
     */
    private GridArrowClickListener arrowListener;

    /**
     * Copies entries into the adapter's own list. A null argument throws after the existing
     * entries have been cleared.
     */
    public void replaceDocs(ArrayList<RecycleDoc> docs) {
        this.docs.clear();
        this.docs.addAll(docs);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public interface GridArrowClickListener {
        void onArrowClick(RecycleDoc doc);
    }

    public RecycleBinGridAdapter(Context context) {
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
        // Ids are positions, so they do not follow an entry after replaceDocs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;
        // Reuses the tagged holder. An untagged recycled view is handled like a missing one, and a
        // fresh tile is inflated.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (GridViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.module_personal_item_recyclebin_gridview, null);
            viewHolder = new GridViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        bindView(viewHolder, position);
        return convertView;
    }

    public ArrayList<RecycleDoc> getDocs() {
        return docs;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setArrowListener(GridArrowClickListener arrowListener) {
        this.arrowListener = arrowListener;
    }

    public void bindView(Object tag, int position) {
        final GridViewHolder holder = (GridViewHolder) tag;
        RecycleDoc doc = docs.get(position);
        // Only the check box follows select mode; the arrow area keeps its inflated visibility.
        holder.setCheckVisible(selectMode);
        holder.checkBox.setChecked(doc.checked);
        // The border reflects doc.checked only at bind time; ticking the box does not change it
        // until the tile is rebound.
        holder.contentView.setBackgroundResource(doc.checked ? R.drawable.shape_border_thumbnailview_selected : R.drawable.shape_border_thumbnailview_normal);
        animateVisibility(holder.checkBox.getVisibility() == View.VISIBLE, holder.checkBox);
        // The previous listener on a recycled tile is still attached during setChecked above, so a
        // state change there also plays the bounce.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            animateScale(holder.checkBox);
        });
        holder.arrowLayout.setOnClickListener(v -> {
            arrowListener.onArrowClick(doc);
        });
        // Entries with both docname and doctype get the recycle-bin icon and their type name; all
        // others are treated as files or folders, with a size of -1 meaning a folder.
        if (!TextUtils.isEmpty(doc.docname) && !TextUtils.isEmpty(doc.doctype)) {
            holder.nameView.setText(doc.docname);
            holder.icon.setImageResource(R.drawable.icon_recyclebin);
            holder.timeView.setText(doc.getTypename());
        } else {
            holder.icon.setImageResource(SdcardFileUtil.getFileDrawable(doc.name, doc.size == -1));
            holder.nameView.setText(doc.name);
            // The stored value is divided by 1000 to get the milliseconds Date expects, so it is
            // held in microseconds.
            holder.timeView.setText(TimeUtil.getStandardTime(new Date(doc.modified / 1000)));
        }
        // Padding is a fourteenth of the screen width on each side. For example, a screen 1080 px
        // wide gives 77 px after integer division, so the icon shrinks on narrower screens. The
        // value is recomputed on every bind.
        final int screen_wdith = this.context.getResources().getDisplayMetrics().widthPixels;
        holder.icon.setPadding(screen_wdith / 14, screen_wdith / 14, screen_wdith / 14, screen_wdith / 14);
    }

    static class GridViewHolder {
        public ImageView icon;
        public CheckBox checkBox;
        public ASTextView nameView;
        public ASTextView timeView;
        public FrameLayout arrowLayout;
        public View contentView;

        /**
         * Plain findViewById lookups. A missing id leaves its field null and fails only when
         * bindView uses it.
         */
        GridViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            nameView = (ASTextView) view.findViewById(R.id.tv_name);
            timeView = (ASTextView) view.findViewById(R.id.tv_time);
            arrowLayout = (FrameLayout) view.findViewById(R.id.fl_right_arrow);
            contentView = view.findViewById(R.id.ll_content);
        }

        public void setCheckVisible(boolean visible) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same slide behaviour as the list adapter: a visible view animates from its current
     * translationX to 0 over 250 ms, and a hidden one is parked at -20 for its next entrance.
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
        // Fourteen keyframes played over 150 ms take the box from half size up to 1.3 times its
        // size and back to normal size.
        float[] scaleFactors = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f};

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleFactors);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleFactors);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(150);
        animatorSet.start();
    }
}
