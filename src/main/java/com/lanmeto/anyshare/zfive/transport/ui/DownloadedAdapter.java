/*
 * Shows finished downloads as list rows. getView reuses or inflates a row, binds its checkbox
 * through the base adapter's bindItem, and fills in the file name, date and size. It also starts
 * an asynchronous thumbnail load, whose bitmap is applied only if the row still expects that
 * thumbnail path. A FileCacheManager and a FileClient are created lazily on the first getView and
 * then shared by every later row. Clicking a row opens the file through DocumentNavigator, and
 * deleting a row removes the task with that document id from the UploadManager singleton.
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
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.util.DocumentNavigator;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import java.util.ArrayList;

/**
 * 已下载列表的Adapter
 */
public class DownloadedAdapter extends BaseTransportAdapter<Five_ANObjectItem>
{

	/**
	 * Singleton fetched once in the constructor and used both to open files and to remove tasks by
	 * document id.
	 */
	private UploadManager transportLogic;
	private FileCacheManager fileCacheManager;
	/**
	 * Built on the first getView from the user id, token, domain and port stored in preferences at
	 * that moment, then reused for every row.
	 */
	private FileClient fileClient;

	public DownloadedAdapter(Context context, ArrayList<Five_ANObjectItem> list )
	{
		super(context, list);
		transportLogic = UploadManager.getInstance();
	}

	/**
	 * Picks a URL by the item's icon resource: image items get an image URL built with arguments
	 * 150, 150 and 50, video items get a video preview URL, and any other icon gives null.
	 */
	private String getThumbnailUrl(Five_ANObjectItem item)
	{
		String drawableUri = "drawable://" + item.getDrawable();
		if (item.getDrawable() == R.drawable.icon_img) {
			return item.getImageUrl(AppPreferences.getDomain(context), AppPreferences.getTokenId(context),
					AppPreferences.getUserId(context), 150, 150, 50, AppPreferences.isHttps(context));
		} else if (item.getDrawable() == R.drawable.icon_video) {
			return item.getVideoImageUrl(AppPreferences.getDomain(context), AppPreferences.getTokenId(context),
					AppPreferences.getUserId(context), AppPreferences.isHttps(context));
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The holder lives in the row's tag, so a recycled row skips the findViewById lookups,
		// while a row without a tag is inflated again.
		DownloadedViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null)
		{
			holder = (DownloadedViewHolder) convertView.getTag();
		} else
		{
			// 如果有可复用的convertView直接使用，如果没有则重新创建一个
			convertView = View.inflate(context, R.layout.zfive_item_transport_downloaded, null);
			holder = new DownloadedViewHolder(convertView);
			convertView.setTag(holder);
		}

        final Five_ANObjectItem item = getItem(position);
		bindItem(convertView, holder.checkBox, item);
		// The type icon is set first so the row shows something while the thumbnail loads, and it
		// replaces any bitmap left from the row's previous item.
		holder.fileIcon.setImageResource(item.getDrawable());
		// 设置图标
		if (fileCacheManager == null) {
			fileCacheManager = new FileCacheManager(context);
		}
		if (fileClient == null) {
			fileClient = new FileClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context),
					AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
		}

		final String thumbnailPath = fileCacheManager.getAbsoluteThumbnailPath(item);
		// Tagging the icon with the expected path lets the callback notice that the row was reused
		// for another item before the load finished.
		holder.fileIcon.setTag(thumbnailPath);
		final DownloadedViewHolder finalHolder = holder;

		// Loads into thumbnailPath with arguments 50, 150 and 150; on failure nothing changes, so
		// the type icon stays.
		ImageUtils.loadThumbnail(context, fileClient, item, thumbnailPath, 50, 150,
				150, new ImageUtils.ThumbnailCallback() {
				@Override
				public void getSuccess(Bitmap bitmap) {
					// A bitmap is applied only when the tag still equals this path and the bitmap
					// is non-null; if the row was rebound to another file its tag holds the other
					// path and the late bitmap is dropped. Exceptions are printed, not rethrown.
					try {
						//使用tag解决异步加载图片顺序错乱的问题
						if (thumbnailPath.equals(finalHolder.fileIcon.getTag())
								&& bitmap != null) {
							finalHolder.fileIcon.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void getFailure() {
				}
			});
		
		holder.titleView.setText(item.display);
		holder.timeView.setText(item.getDate());
		holder.sizeView.setText(item.getSizeInfo());

        return convertView;
    }

    @Override
    public void onItemClick(Five_ANObjectItem object) {
        // The upload manager's item list is passed along with the clicked item.
        DocumentNavigator.openFile(context, object, transportLogic.getUploadItems());
    }

    @Override
    public void deleteItem(Five_ANObjectItem object) {
        // Works on the manager's task by docid; this adapter's own list is not edited here.
        transportLogic.removeTaskById(object.docid);
    }


	/**
	 * Adds to the shared selection only once: a duplicate does nothing and sends no
	 * selection-changed notification. UploadingAdapter.removeSelectedTask calls this to carry a
	 * selection into this list.
	 */
	public void addSelectedItem(Five_ANObjectItem object){
		if(!selectedItems.contains(object)){
			selectedItems.add(object);
			notifySelectionChanged();
		}
	}
	
	/**
	 * Caches each inflated row's child views so they are looked up once per row.
	 */
	static class DownloadedViewHolder
	{
		private CheckBox checkBox;
		private ImageView fileIcon;
		private TextView titleView;
		private TextView timeView;
		private TextView sizeView;
		private ImageView downloadedIcon;

		public DownloadedViewHolder(View convertView)
		{
			checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			fileIcon = (ImageView) convertView.findViewById(R.id.iv_fileicon);
			downloadedIcon = (ImageView) convertView.findViewById(R.id.iv_downloaded);
			titleView = (TextView) convertView.findViewById(R.id.downloaded_title);
			timeView = (TextView) convertView.findViewById(R.id.downloaded_time);
			sizeView = (TextView) convertView.findViewById(R.id.downloaded_size);
		}
	}
}
