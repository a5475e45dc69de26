/*
 * Shows a grouped list of recently used files in a RecyclerView, with header rows and file rows
 * mixed in one list. A row whose mGroupKey is set becomes a title row. Every other row becomes a
 * file row with a name, a modified time and an icon, and the icon is later swapped for an
 * asynchronously loaded thumbnail. Tapping a file row hands the item to the MainProvider found
 * through ARouter, along with the grouped items read from a new CommonHistoryStore.
 */
package com.lanmeto.recently.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.provider.MainProvider;
import com.lanmeto.recently.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描    述：我使用过的文件Adapter
 */
public class RecentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by getItemViewType and onCreateViewHolder, so both must keep using these same two
     * constants for rows to inflate the right layout.
     */
    public int viewTypeTitle = 0;
    private int viewTypeItem = 1;

    private List<ANObjectItem> items = null;
    /**
     * Resolved once per adapter by its ARouter path and used only by the click handler to open
     * items.
     */
    private MainProvider mainProvider = (MainProvider) ARouter.getInstance().build("/main/MainProvider").navigation();
    /**
     * Replaced on every click, so it only ever holds the store created for the latest tap.
     */
    private CommonHistoryStore openParams;
    private Context context;

    public RecentFilesAdapter(Context context, List<ANObjectItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null group key is the only thing that marks a header row, so a file item must keep
        // mGroupKey null or it will render as a title.
        if (items.get(position).mGroupKey != null) {
            return viewTypeTitle;
        }
        return viewTypeItem;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ANObjectItem item = items.get(position);
        holder.getItemViewType();
        // The branch is chosen by holder class, which matches the view type because
        // onCreateViewHolder builds a TitleViewHolder only for viewTypeTitle.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleView.setText("  " + items.get(position).mGroupKey);
        } else {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            bindFileItem(fileViewHolder, position);
            // The listener is set again on each bind so that a recycled holder opens the item now
            // bound to it, not the one it showed before.
            fileViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception from building the store or opening the item is caught and
                        // printed, so a failed open leaves the list unchanged.
                        openParams = new CommonHistoryStore();
                        mainProvider.openItem(context ,item, openParams.getGroupedItems());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == viewTypeTitle) {
            View titleView = LayoutInflater.from(context).inflate(R.layout.history_fragment_item_title, null);
            return new TitleViewHolder(titleView);
        }
        View fileView = LayoutInflater.from(context).inflate(R.layout.item_filelist_gridview, null);
        return new FileViewHolder(fileView);
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TitleViewHolder(View convertView) {
            super(convertView);
            titleView = (TextView) convertView.findViewById(R.id.history_item_title_tv);
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public ASTextView nameView;
        public ASTextView timeView;
        public View arrowLayout;
        public View contentLayout;


        public FileViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (ASTextView) view.findViewById(R.id.tv_name);
            timeView = (ASTextView) view.findViewById(R.id.tv_time);
            arrowLayout = view.findViewById(R.id.fl_right_arrow);
            // The right arrow from the shared grid item layout is always hidden in this list.
            arrowLayout.setVisibility(View.GONE);
            contentLayout = view.findViewById(R.id.ll_content);
        }

    }

    public void bindFileItem(RecyclerView.ViewHolder viewHolder, int position) {
        final ANObjectItem item = items.get(position);
        final FileViewHolder fileViewHolder = (FileViewHolder) viewHolder;
        fileViewHolder.nameView.setText(item.docname);

        // formatTime treats its argument as milliseconds, so dividing by 1000 means mModified is
        // expected in microseconds. When mModified is null, the time text is cleared.
        if (item.mModified != null) {//修改时间
            fileViewHolder.timeView.setText(formatTime(item.mModified / 1000));
        } else {
            fileViewHolder.timeView.setText("");
        }

        // The type drawable is shown right away as a placeholder, and a loaded thumbnail may
        // replace it later.
        fileViewHolder.icon.setImageResource(item.getDrawable());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        // Image and video icons get a thin 2 px border and are cropped to fill. Other icons are
        // inset by a fraction of the screen width, so on a 1080 px wide screen each side gets 1080
        // / 14 = 77 px.
        if (item.getDrawable() == R.drawable.icon_img || item.getDrawable() == R.drawable.icon_video) {
            fileViewHolder.icon.setPadding(2, 2, 2, 2);
            fileViewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            fileViewHolder.icon.setPadding(screenWidth / 14, screenWidth / 14, screenWidth / 14, screenWidth / 14);
            fileViewHolder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        final String thumbKey = ThumbnailCache.getInstance().buildPath(item.docid, item.doctype, item.display, item.otag);
        // The view is tagged with the key before the load starts, so a late callback for a
        // recycled holder can tell that the view has moved on to another item.
        fileViewHolder.icon.setTag(thumbKey);
        PublicStaticMethod.getThumbnailBitmap(context, item, thumbKey, 50, 150, 150,
                new PublicStaticMethod.IGetThumbnailBitmapCallBack() {
                    @Override
                    public void getSuccess(Bitmap bitmap) {
                        try {
                            // The bitmap is applied only if the view still carries this item's key
                            // and the bitmap is non-null. Otherwise the current icon is left
                            // alone.
                            if (thumbKey.equals(fileViewHolder.icon.getTag()) && bitmap != null) {
                                fileViewHolder.icon.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void getFailure() {
                    }
                });
    }

    @SuppressLint("SimpleDateFormat")
    private String formatTime(Long fileServerTime) {
        if (fileServerTime == null) {
            return null;
        }
        Date date = new Date(fileServerTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    private void setImageSize(ImageView imageView, int widthDimen, int heightDimen) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = (int) ValuesUtil.getDimenId(widthDimen);
        layoutParams.height = (int) ValuesUtil.getDimenId(heightDimen);
        imageView.setLayoutParams(layoutParams);
    }
}
