/*
 * Shows upload tasks as list rows with a file-type icon, the file path, size progress, a round
 * progress bar, and a status label and icon chosen from the task's status code. Each getView
 * reuses the holder kept in the row tag and loads the file-type icon through FileImageloader,
 * guarded by a tag check. It also wires the progress area so that a click retries or removes the
 * task through the UploadManager singleton, depending on the task's status. Deleting a row cancels
 * its task, and removeSelectedTask moves a selection entry from this adapter into a
 * DownloadedAdapter.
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
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.libcommon.utils.FileImageloader;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.util.ArrayList;

/**
 * 上传列表的Adapter
 */
public class UploadingAdapter extends BaseTransportAdapter<Five_UploadTaskData>
{

	/**
	 * Singleton fetched in the constructor; every task action here (retry, remove, cancel) goes
	 * through it.
	 */
	private UploadManager transportLogic;

	public UploadingAdapter(Context context, ArrayList<Five_UploadTaskData> list )
	{
		super(context, list);
		transportLogic = UploadManager.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		UploadingViewHolder holder = null;
		// Recycled rows keep their holder in the tag, and rows without one are inflated from the
		// downloading row layout, which these upload rows share.
		if (convertView != null && convertView.getTag() != null)
		{
			holder = (UploadingViewHolder) convertView.getTag();
		} else
		{
			// 如果有可复用的convertView直接使用，如果没有则重新创建一个
			convertView = View.inflate(context, R.layout.zfive_item_transport_downloading, null);
			holder = new UploadingViewHolder(convertView);
			convertView.setTag(holder);
		}

        // Read straight from items at bind time, while the click handler re-reads the task with
        // getItem(position) when the click happens.
        final Five_UploadTaskData uploadingItem = items.get(position);
        bindItem(convertView, holder.checkBox, uploadingItem);
        // 赋值
		Five_UploadFileInfo info = uploadingItem.getFileInfo();
        holder.fileIcon.setImageResource(FileCacheManager.getFileIconResId(info.fileName,false));

        final String iconUri = "drawable://" + FileCacheManager.getFileIconResId(info.fileName, false);
        // The URI tag lets the callback skip a bitmap that arrives after the row was rebound to a
        // file with a different icon; when two files share an icon their URIs are equal and the
        // late bitmap is still correct.
        holder.fileIcon.setTag(iconUri);
        final UploadingViewHolder finalHolder = holder;
        FileImageloader.getImage(iconUri, new FileImageloader.OnImageLoadingComplete() {
			@Override
			public void onImageLoadingComplete(Bitmap loadedImage) {
				//使用tag解决异步加载图片顺序错乱的问题
				if(iconUri.equals(finalHolder.fileIcon.getTag())){
					finalHolder.fileIcon.setImageBitmap(loadedImage);
				}
			}
		});

        // The title shows the full file path, not just the name.
        holder.titleView.setText(info.filePath);
        // Every view that any status branch hides or recolours is first reset to visible and gray,
        // because a recycled row may still carry the hidden or red state of its previous task.
        holder.progressBar.setVisibility(View.VISIBLE);
        // The ring is filled from getProgress(), while the label below is chosen from getStatus().
        holder.progressBar.setProgress(uploadingItem.getProgress());
        holder.stateIcon.setVisibility(View.VISIBLE);
        holder.statusView.setTextColor(context.getResources().getColor(R.color.gray_999999));
        holder.progressTextView.setVisibility(View.VISIBLE);
        holder.progressTextView.setText(uploadingItem.sizeProgress);

		// 失败状态下遇到这两个错误码时改为暂停状态
		if (uploadingItem.getStatus() == 5
				&& (uploadingItem.errorCode == -10000 || uploadingItem.errorCode == -1001)) {
			uploadingItem.setStatus(4);
		}
        
        // Waiting states 0, 7 and 8 hide the ring. States 1, 6 and 9 all show uploading, 3 shows
        // completed, and 4 shows paused. State 5 hides the ring, icon and progress text and turns
        // the label red. Any other code keeps the defaults set above and sets no label text, so
        // the status view keeps whatever text it already had.
        switch (uploadingItem.getStatus()) { // 设置状态
            case 0:
                holder.statusView.setText(R.string.download_status_waiting);
                holder.stateIcon.setImageResource(R.drawable.wait_icon);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 1:
            case 6:
            case 9:
                holder.statusView.setText(R.string.upload_status_uploading);
                holder.stateIcon.setImageResource(R.drawable.stop_icon);
                break;
            case 3:
                holder.statusView.setText(R.string.upload_status_completed);
                holder.stateIcon.setImageResource(R.drawable.start_icon);
                // The completed state forces the ring to full, whatever getProgress() returned.
                holder.progressBar.setProgress(100);
                break;
            case 4:
                holder.statusView.setText(R.string.download_status_pause);
                holder.stateIcon.setImageResource(R.drawable.start_icon);
                break;
            case 5:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.red_AC000E));
                holder.statusView.setText(R.string.upload_status_faiure);
                holder.stateIcon.setVisibility(View.GONE);
                holder.progressTextView.setVisibility(View.GONE);
                break;
            case 7:
                holder.statusView.setText(R.string.download_status_waiting_net);
                holder.stateIcon.setImageResource(R.drawable.wait_icon);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 8:
                holder.statusView.setText(R.string.download_status_waiting_wifi);
                holder.stateIcon.setImageResource(R.drawable.wait_icon);
                holder.progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // A new listener is set on every bind and replaces the one from the row's previous
        // position, so a click acts on the position bound last.
        holder.progressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// The task is fetched again at click time, and a null result ends the click with
				// no action.
				Five_UploadTaskData task = getItem(position);
				if(task == null) {
					return;
				}
                // Actions are chosen from task.status, the same code used for the
                // label. States 1, 7 and 8 retry, states 0, 3 and 4 remove, and anything else does
                // nothing.
                switch (task.status) {
                    case 1:
                        transportLogic.retryTask(task);
                        break;
                    case 4:
                    case 0:
                    case 3:
                        transportLogic.removeTask(task);
                        break;
                    case 8:
                    case 7:
                        transportLogic.retryTask(task);
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Only a selected task is handled: it leaves this selection, downItem is added to the other
     * adapter's selection (which notifies there only if downItem was new), and then this adapter
     * notifies. An unselected task changes nothing on either side.
     */
    public void removeSelectedTask(Five_UploadTaskData task, DownloadedAdapter adapter, Five_ANObjectItem downItem) {
        if (selectedItems.contains(task)) {
            selectedItems.remove(task);
            adapter.addSelectedItem(downItem);
            notifySelectionChanged();
        }
    }

    @Override
    public void deleteItem(Five_UploadTaskData object) {
        // Cancels through the manager; the items list is not edited here.
        transportLogic.cancelTask(object);
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated from the downloading
     * layout.
     */
    static class UploadingViewHolder
	{
		private CheckBox checkBox;
		private ImageView fileIcon;
		private TextView titleView;
		private Five_RoundProgressBar progressBar;
		private TextView progressTextView;
		private TextView statusView;
		private ImageView stateIcon;
		private RelativeLayout progressLayout;
		
		public UploadingViewHolder(View convertView)
		{
			checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			fileIcon = (ImageView) convertView.findViewById(R.id.iv_fileicon);
			titleView = (TextView) convertView.findViewById(R.id.tv_filetitle);
			progressTextView = (TextView) convertView.findViewById(R.id.tv_download_progress);
			statusView = (TextView) convertView.findViewById(R.id.tv_download_status);
			progressBar = (Five_RoundProgressBar) convertView.findViewById(R.id.rp_download_progress);
			stateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state);
			progressLayout = (RelativeLayout) convertView.findViewById(R.id.rl_download_progress);
		}
	}
}
