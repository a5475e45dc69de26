/*
 * Binds ANObjectItem entries into item_filelist_gridview cells, much as the list adapter does for
 * rows, but with only name, time and icon. getView reuses a tagged GridViewHolder or inflates a
 * new one, attaches the arrow listener and calls bindItem. bindItem picks the icon, its padding
 * and its scale type from the item's drawable. It then stores the thumbnail path as the icon tag
 * and loads the thumbnail, through PublicStaticMethod outside edit mode or by decoding the cached
 * file in edit mode. Callbacks act only while the tag still matches.
 */
package com.lanmeto.recently.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.libcommon.base.PositionAwareAdapter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;
import com.lanmeto.recently.R;

import java.util.ArrayList;
import java.util.Date;

public class GridCollectListAdapter extends PositionAwareAdapter {

    private Context context;
    /**
     * Starts empty, so the grid shows nothing until setItems supplies a list, which is then used
     * by reference.
     */
    private ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();

    private boolean editMode = false;

    private OnArrowClickListener arrowClickListener;

    public GridCollectListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GridViewHolder holder;
        // A recycled cell without a holder tag is inflated afresh, so the cast below always finds
        // a GridViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_filelist_gridview, null);
            holder = new GridViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder)convertView.getTag();
        }
        // Reset on every bind because the captured position changes when a cell is recycled.
        holder.fl_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrowClickListener.onArrowClick(position,items.get(position));
            }
        });
        bindItem(holder,position);
        return convertView;
    }

    static class GridViewHolder {
        @BindView(R.id.iv_icon)
        public ImageView iv_icon;
        @BindView(R.id.tv_name)
        public ASTextView tv_name;
        @BindView(R.id.tv_time)
        public ASTextView tv_time;
        @BindView(R.id.fl_right_arrow)
        public View fl_right_arrow;

        public GridViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }

    public interface OnArrowClickListener {
        void onArrowClick(int position, ANObjectItem item);
    }

    public void setOnArrowClickListener(OnArrowClickListener onArrowClickListener) {
        this.arrowClickListener = onArrowClickListener;
    }

    public void setItems(ArrayList<ANObjectItem> items) {
        this.items = items;
    }

    public ArrayList<ANObjectItem> getItems() {
        return items;
    }

    @Override
    public void bindItem(Object holder1, int position) {
        final ANObjectItem item = items.get(position);
        final GridViewHolder holder = (GridViewHolder)holder1;
        holder.tv_name.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)", ""));
        // Blank when modified is zero. Otherwise mModified divided by 1000 goes to Date, so
        // 1700000000000000 becomes 1700000000000 milliseconds.
        holder.tv_time.setText(item.modified == 0 ? "" : TimeUtil.getStandardTime(new Date(item.mModified / 1000)));
        if (item.mIsDirectory) {
            holder.iv_icon.setImageResource(R.drawable.directory_normal);
        } else {
            holder.iv_icon.setImageResource(item.getDrawable());
        }
        // The padding below scales with screen width: on a 1080 pixel wide screen each side gets
        // 1080 / 14 = 77 pixels after integer division.
        int winWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Image and video items get a 2 pixel padding and CENTER_CROP so their thumbnail fills the
        // cell. Other types get wide padding and FIT_CENTER, which keeps the icon small and whole.
        if (item.getDrawable() == R.drawable.icon_img || item.getDrawable() == R.drawable.icon_video){
            holder.iv_icon.setPadding(2,2,2,2);
            holder.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else {
            holder.iv_icon.setPadding(winWidth / 14, winWidth / 14, winWidth / 14, winWidth / 14);
            holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        final String thumbnailPath = ThumbnailCache.getInstance().buildPath(item.docid,item.doctype,item.display,item.otag);
        // The tag names the thumbnail this cell is waiting for, which lets callbacks ignore
        // results for an item the recycled cell no longer shows.
        holder.iv_icon.setTag(thumbnailPath);
        if (!editMode) {
            // 非编辑模式时加载图片
            PublicStaticMethod.getThumbnailBitmap(context, item, thumbnailPath, 50, 150, 150, new PublicStaticMethod.IGetThumbnailBitmapCallBack() {
                @Override
                public void getSuccess(Bitmap bitmap) {

                    try {
                        // A null bitmap leaves the icon as it is; errors while applying it are
                        // printed and dropped.
                        if (thumbnailPath.equals(holder.iv_icon.getTag()) && bitmap!=null) {
                            holder.iv_icon.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getFailure() {
                    // 加载失败，显示原本的缩略图
                    if (thumbnailPath.equals(holder.iv_icon.getTag())) {
                        holder.iv_icon.setImageResource(item.getDrawable());
                    }
                }
            });
        } else {
            // 编辑模式时重新加载图片
            if (thumbnailPath.equals(holder.iv_icon.getTag())) {
                // Decodes the cached file directly; a missing or unreadable file gives null, and
                // the current icon stays.
                Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                if (bitmap != null) {
                    bitmap = PublicStaticMethod.rotateToDegrees(bitmap, PublicStaticMethod.readPictureDegree(thumbnailPath));
                    holder.iv_icon.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Sets the icon's layout width and height from ValuesUtil.getDimenId of the given values. The
     * view must already have layout params.
     */
    private void setThumbSize(ImageView imageView, int thumb_w, int thumb_h) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = (int) ValuesUtil.getDimenId(thumb_w);
        lp.height = (int) ValuesUtil.getDimenId(thumb_h);
        imageView.setLayoutParams(lp);
    }
}
