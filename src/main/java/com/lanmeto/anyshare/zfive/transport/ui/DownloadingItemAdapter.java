/*
 * Shows downloads that are still running or waiting. Each row is a Five_DownloadTaskData whose
 * objectItem provides the title and thumbnail. getView resets the progress widgets to a visible
 * baseline and then changes them for the task's status code. Each status is shown with its own
 * label and icon. A tap on the progress area sends the task back to DownloadManager to start or
 * resume it. moveToDownloaded carries a task's selection over to the DownloadedItemAdapter, and
 * deleting a row calls insertTask on the manager.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.appwidght.Five_RoundProgressBar;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import java.util.ArrayList;

public class DownloadingItemAdapter extends BaseTransportAdapter<Five_DownloadTaskData> {
    private DownloadManager transportManager;
    private FileCacheManager fileHelper;
    private FileClient imageLoader;

    public DownloadingItemAdapter(Context context, ArrayList<Five_DownloadTaskData> aninfos) {
        super(context, aninfos);

        transportManager = DownloadManager.getInstance();
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        DownloadingViewHolder viewHolder = null;
        // A view with no holder tag is inflated again, so only views this adapter built are
        // reused.
        if (view == null || view.getTag() == null) {
            view = View.inflate(context, R.layout.zfive_item_transport_downloading, null);
            viewHolder = new DownloadingViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DownloadingViewHolder) view.getTag();
        }

        // The row reads items directly, not through getItem, so the position has to be in range
        // here.
        final Five_DownloadTaskData downloadTaskData = items.get(position);
        final Five_ANObjectItem item = downloadTaskData.objectItem;
        bindItem(view, viewHolder.checkBox, downloadTaskData);

        viewHolder.thumbnail.setImageResource(item.getDrawable());
        if (fileHelper == null) {
            fileHelper = new FileCacheManager(context);
        }
        if (imageLoader == null) {
            imageLoader = new FileClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context),
                    AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        }
        final String thumbnailPath = fileHelper.getAbsoluteThumbnailPath(item);
        // The path tag lets the loader callback skip bitmaps that arrive after the view was reused
        // for another row.
        viewHolder.thumbnail.setTag(thumbnailPath);
        final DownloadingViewHolder holder = viewHolder;
        ImageUtils.loadThumbnail(context, imageLoader, item, thumbnailPath, 50, 150, 150, new ImageUtils.ThumbnailCallback() {
            @Override
            public void getSuccess(Bitmap bitmap) {
                try {
                    // The bitmap is applied only if the view still carries this row's path and the
                    // bitmap is not null. Otherwise the type icon stays.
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

        int progress = downloadTaskData.progress;
        // Zero or negative progress is drawn as 0.
        if (progress > 0) {
            viewHolder.progressBar.setProgress(progress);
        } else {
            viewHolder.progressBar.setProgress(0);
        }
        // Recycled rows may still have parts hidden or colours changed by an earlier status. Every
        // bind resets them before the status branch below.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.stateIcon.setVisibility(View.VISIBLE);
        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray_999999));
        viewHolder.progressText.setVisibility(View.VISIBLE);
        viewHolder.progressText.setText(downloadTaskData.sizeprogress);

        int status = downloadTaskData.status;
        // Statuses 7, 8 and 1 differ only in the label. All three show the wait icon and hide the
        // ring.
        if (status == 7) {
            viewHolder.statusText.setText(R.string.download_status_waiting_net);
            viewHolder.stateIcon.setImageResource(R.drawable.wait_icon);

            viewHolder.progressBar.setVisibility(View.GONE);
        } else if (status == 8) {
            viewHolder.statusText.setText(R.string.download_status_waiting_wifi);
            viewHolder.stateIcon.setImageResource(R.drawable.wait_icon);

            viewHolder.progressBar.setVisibility(View.GONE);
        } else if (status == 1) {
            viewHolder.statusText.setText(R.string.download_status_waiting);
            viewHolder.stateIcon.setImageResource(R.drawable.wait_icon);

            viewHolder.progressBar.setVisibility(View.GONE);
        } else if (status == 2) {
            viewHolder.statusText.setText(R.string.download_status_downloading);
            viewHolder.stateIcon.setImageResource(R.drawable.stop_icon);
            int progress2 = downloadTaskData.progress;
            if (progress2 > 0) {
                viewHolder.progressBar.setProgress(progress2);
            } else {
                viewHolder.progressBar.setProgress(0);
            }
            notifySelectionChanged();
        } else if (status == 5) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.red_AC000E));
            viewHolder.statusText.setText(R.string.download_status_faiure);
            viewHolder.stateIcon.setVisibility(View.GONE);
            viewHolder.progressText.setVisibility(View.GONE);
        } else if (status == 3) {
            viewHolder.statusText.setText(R.string.download_status_pause);
            viewHolder.stateIcon.setImageResource(R.drawable.start_icon);
        } else if (status == 4) {
            viewHolder.statusText.setText(R.string.download_status_completed);
            viewHolder.stateIcon.setImageResource(R.drawable.stop_icon);
            viewHolder.progressBar.setProgress(100);
        }

        // The listener looks the task up again when clicked, so it acts on the status at click
        // time and does nothing if the position is now past the end.
        viewHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Five_DownloadTaskData taskData = getItem(position);
                if (taskData == null) return;

                int status = taskData.status;
                // Statuses 2, 7 and 8 go to resumeTask. Statuses 3 and 1 go to startTask with
                // false. Any other status does nothing on tap.
                if (status == 2) {
                    transportManager.resumeTask(taskData);
                } else if (status == 3 || status == 1) {
                    transportManager.startTask(taskData, false);
                } else if (status == 7 || status == 8) {
                    transportManager.resumeTask(taskData);
                }
            }
        });

        return view;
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
     * Nothing happens unless the task is currently selected. When it is, the task leaves this
     * selection and the object item joins the other adapter's selection, which posts its own
     * events if the item was added.
     */
    public void moveToDownloaded(Five_DownloadTaskData taskData,DownloadedItemAdapter downloadedAdapter,Five_ANObjectItem five_anObjectItem){
        if(selectedItems.contains(taskData)){
            selectedItems.remove(taskData);
            downloadedAdapter.addSelectedItem(five_anObjectItem);
            notifySelectionChanged();
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding does not search the view
     * tree again.
     */
    static class DownloadingViewHolder {
        private CheckBox checkBox;// 选择框
        private ImageView thumbnail;// 缩略图
        private TextView title;// title
        private RelativeLayout progressLayout;// 进度条区域
        private Five_RoundProgressBar progressBar;// 进度条
        private TextView progressText;// 下载进度
        private ImageView stateIcon;// 下载状态
        private ImageView downloadedIcon;
        private TextView statusText;

        public DownloadingViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            thumbnail = (ImageView) view.findViewById(R.id.iv_fileicon);
            downloadedIcon = (ImageView) view.findViewById(R.id.iv_downloaded);
            title = (TextView) view.findViewById(R.id.tv_filetitle);
            progressText = (TextView) view.findViewById(R.id.tv_download_progress);
            statusText = (TextView) view.findViewById(R.id.tv_download_status);
            progressLayout = (RelativeLayout) view.findViewById(R.id.rl_download_progress);
            progressBar = (Five_RoundProgressBar) view.findViewById(R.id.rp_download_progress);
            stateIcon = (ImageView) view.findViewById(R.id.iv_download_state);
        }
    }

    /**
     * Popup deletion is passed to the manager's insertTask. The adapter's lists are not changed
     * here.
     */
    @Override
    public void deleteItem(Five_DownloadTaskData five_downloadTaskData) {
        transportManager.insertTask(five_downloadTaskData);
    }
}
