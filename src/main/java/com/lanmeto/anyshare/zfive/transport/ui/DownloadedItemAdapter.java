/*
 * Shows finished downloads as rows with a thumbnail, title, download date and size, on top of the
 * shared selection and delete handling. Tapping a row opens a clone of the item through
 * DocumentNavigator, along with the download manager's item list. Deleting hands the item to
 * DownloadManager.prepareItem. The file cache helper and the FileClient used for thumbnails are
 * created on the first getView and reused after that.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.DocumentNavigator;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import java.util.ArrayList;

public class DownloadedItemAdapter extends BaseTransportAdapter<Five_ANObjectItem> {
    private DownloadManager transportManager;
    private FileCacheManager fileHelper;
    private FileClient imageLoader;

    public DownloadedItemAdapter(Context context, ArrayList<Five_ANObjectItem> aninfos) {
        super(context, aninfos);

        transportManager = DownloadManager.getInstance();
    }

    private String getThumbnailUrl(Five_ANObjectItem item) {
        String url = "drawable://" + item.getDrawable();
        if (item.getDrawable() == R.drawable.icon_img) {
            url = item.getImageUrl(AppPreferences.getDomain(context), AppPreferences.getTokenId(context), AppPreferences.getUserId(context),
                    150, 150, 50, AppPreferences.isHttps(context));
        } else if (item.getDrawable() == R.drawable.icon_video) {
            url = item.getVideoImageUrl(AppPreferences.getDomain(context), AppPreferences.getTokenId(context), AppPreferences.getUserId(context), AppPreferences.isHttps(context));
        } else {
            url = null;
        }
        return url;
    }

    /**
     * The navigator gets a clone, not the adapter's own item, together with the list that
     * transportManager.getItems returns.
     */
    @Override
    public void onItemClick(Five_ANObjectItem item) {
        Five_ANObjectItem cloned = item.clone();

        DocumentNavigator.open(context, cloned, transportManager.getItems());
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        DownloadedViewHolder viewHolder = null;
        // A view with no holder tag is inflated again, so only views this adapter built are
        // reused.
        if (view == null || view.getTag() == null) {
            view = View.inflate(context, R.layout.zfive_item_transport_downloaded, null);
            viewHolder = new DownloadedViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DownloadedViewHolder) view.getTag();
        }

        final Five_ANObjectItem item = getItem(position);
        bindItem(view, viewHolder.checkBox, item);

        viewHolder.thumbnail.setImageResource(item.getDrawable());
        if (fileHelper == null) {
            fileHelper = new FileCacheManager(context);
        }
        // The client copies the user id, token, domain and port from preferences once, when it is
        // created. Values changed later are not picked up by this adapter instance.
        if (imageLoader == null) {
            imageLoader = new FileClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context),
                    AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        }
        final String thumbnailPath = fileHelper.getAbsoluteThumbnailPath(item);
        // The view is tagged with the path it asked for, so the callback can tell whether the view
        // still shows this row.
        viewHolder.thumbnail.setTag(thumbnailPath);
        final DownloadedViewHolder holder = viewHolder;
        ImageUtils.loadThumbnail(context, imageLoader, item, thumbnailPath, 50, 150, 150, new ImageUtils.ThumbnailCallback() {
            @Override
            public void getSuccess(Bitmap bitmap) {
                try {
                    // If the view was recycled to another row before loading finished, its tag
                    // holds that row's path and the bitmap is dropped. The type icon set above
                    // stays in place on a null bitmap or a failure.
                    if (thumbnailPath.equals(holder.thumbnail.getTag())) {
                        if (bitmap != null) {
                            holder.thumbnail.setImageBitmap(bitmap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getFailure() {
            }
        });
        viewHolder.title.setText(item.display);
        viewHolder.time.setText(item.getDownloadDate());
        viewHolder.size.setText(item.getSizeInfo());

        return view;
    }

    /**
     * Deletion from the popup is passed straight to the manager. The adapter's own lists are not
     * changed here.
     */
    @Override
    public void deleteItem(Five_ANObjectItem five_ANObjectItem) {
        transportManager.prepareItem(five_ANObjectItem);
    }

    /**
     * Duplicates are ignored, and events are posted only when the item is actually added.
     */
    public void addSelectedItem(Five_ANObjectItem anObjectItem) {
        if (!selectedItems.contains(anObjectItem)) {
            selectedItems.add(anObjectItem);
            notifySelectionChanged();
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding does not search the view
     * tree again.
     */
    static class DownloadedViewHolder {
        private CheckBox checkBox;// 选择框
        private ImageView thumbnail;// 缩略图
        private TextView title;// title
        private TextView time;// 时间
        private TextView size;// 大小
        private ImageView downloadedIcon;

        public DownloadedViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            thumbnail = (ImageView) view.findViewById(R.id.iv_fileicon);
            downloadedIcon = (ImageView) view.findViewById(R.id.iv_downloaded);
            title = (TextView) view.findViewById(R.id.downloaded_title);
            time = (TextView) view.findViewById(R.id.downloaded_time);
            size = (TextView) view.findViewById(R.id.downloaded_size);
        }

    }

}
