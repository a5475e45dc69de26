/*
 * Binds a list of Five_ANObjectItem entries to list rows of two kinds. Items with a non-null
 * mGroupKey become plain title rows. All other items become file or directory rows, filled in
 * bindView through a ViewHolder cached as the view's tag. File rows show formatted time, size and
 * a type icon, then start an async thumbnail load that replaces the icon only if the row still
 * shows the same item. The select-mode flag set through setSelectMode is read on every bind, so it
 * takes effect on rows as they are next bound.
 */
package com.lanmeto.anyshare.history.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.base.BaseListAdapter;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 历史记录列表适配器
 */
public class FileListAdapter extends BaseListAdapter {
	/**
	 * Holds the caller's own list reference; every count, item and bind reads it directly.
	 */
	private List<Five_ANObjectItem> items = null;
	private Context context;
	/**
	 * When true, file and directory rows show checkboxes and directory rows hide their arrow.
	 */
	private boolean selectMode;
	/**
	 * Created on the first file row and reused; it supplies the thumbnail path that also tags the
	 * icon view.
	 */
	private com.lanmeto.anyshare.zfive.util.FileCacheManager thumbnailCache;
	/**
	 * Built once from the stored user id, token, domain and port on the first file row, so later
	 * preference changes don't reach this adapter.
	 */
	private FileClient imageOptions;

	public FileListAdapter(Context context, List<Five_ANObjectItem> items) {
		this.context = context;
		this.items = items;
	}

	public boolean getSelectMode() {
		return selectMode;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null mGroupKey marks a section title, as produced by
		// HistoryDbHelper.getGroupedItems, which uses its own layout.
		if (items.get(position).mGroupKey == null) {
			ViewHolder holder;
			
			// Title rows are never tagged, so this check also rejects a recycled title view
			// instead of casting its missing tag to a ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = View.inflate(context,R.layout.zfive_item_filelist_listview,null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			bindView(holder, position);
		} else {
			// Title views are inflated fresh on every call, and the text gets two leading spaces.
			convertView = LayoutInflater.from(context).inflate(R.layout.zfive_history_fragment_item_title, null);
			TextView titlev = (TextView)convertView.findViewById(R.id.history_item_title_tv);
			titlev.setText("  "+items.get(position).mGroupKey);
		}
		return convertView;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(Long time) {
		if (time == null) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		return formatter.format(date);
	}

	@Override
	public void bindView(Object holders, int position) {
		Five_ANObjectItem data = items.get(position);
		final ViewHolder holder = (ViewHolder)holders;
		holder.nameView.setText(data.docname);
		holder.setCheckBoxVisible(selectMode);
		// The check state comes from the item itself, so a recycled row never keeps the previous
		// item's tick.
		holder.checkBox.setChecked(data.isChooseState);

		if (data.mIsDirectory) {
			// 目录默认icon
			holder.setArrowVisible(!selectMode);
			holder.timeView.setText("");
			holder.sizeView.setText("");
			holder.timeSizeLayout.setVisibility(View.GONE);
			holder.iconView.setImageResource(R.drawable.directory_normal);
			// Clearing the tag makes a pending thumbnail callback from this row's previous file
			// fail its tag check, so it can't overwrite the directory icon.
			holder.iconView.setTag(null);
		} else {
			// 子文件获取时间，大小，图标
			holder.setArrowVisible(false);
			holder.timeSizeLayout.setVisibility(View.VISIBLE);
			if (data.mModified != null) {
				// Stored modified values are milliseconds times 1000 (see
				// HistoryDbHelper.insertItem), so dividing by 1000 gives epoch milliseconds, e.g.
				// 1000000 becomes 1000.
				holder.timeView.setText(formatTime(data.mModified / 1000));
			} else {
				holder.timeView.setText("");
			}
			holder.sizeView.setText(FileCacheManager.formatFileSizeDecimal(data.size));
			// The type icon is set first and stays in place if no usable thumbnail arrives.
			holder.iconView.setImageResource(data.getDrawable());
			if(thumbnailCache==null){
				thumbnailCache = new com.lanmeto.anyshare.zfive.util.FileCacheManager(context);
			}
			if(imageOptions==null){
				imageOptions = new FileClient(context,AppPreferences.getUserId(context),
						AppPreferences.getTokenId(context),AppPreferences.getDomain(context),
						AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
			}
			final String thumbnailUrl = thumbnailCache.getThumbnailPath(data);
			// Tagging the view with the path lets the async callback detect that the row was
			// rebound to another item before the bitmap came back.
			holder.iconView.setTag(thumbnailUrl);
			ImageUtils.loadThumbnail(context, imageOptions,data, thumbnailUrl, 50, 150, 150, new ImageUtils.ThumbnailCallback() {

				@Override
				public void getSuccess(Bitmap bitmap) {
					try {
						if (thumbnailUrl.equals(holder.iconView.getTag())) {
							// A null bitmap leaves the type icon showing.
							if(bitmap!=null){
								holder.iconView.setImageBitmap(bitmap);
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
		}
	}

	private String getThumbnailUrl(Five_ANObjectItem item){
		String thumbnailUrl = "drawable://"+item.getDrawable();
		if (item.getDrawable() == R.drawable.icon_img) {
			thumbnailUrl = item.getImageUrl(
				AppPreferences.getDomain(context),
				AppPreferences.getTokenId(context),
				AppPreferences.getUserId(context),
				150, 150, 50,
				AppPreferences.isHttps(context));
		} else if (item.getDrawable() == R.drawable.icon_video) {
			thumbnailUrl = item.getVideoImageUrl(
				AppPreferences.getDomain(context),
				AppPreferences.getTokenId(context),
				AppPreferences.getUserId(context),
				AppPreferences.isHttps(context));
		} else {
			thumbnailUrl = null;
		}
		return thumbnailUrl;
	}

	/**
	 * Child views of one file row, looked up once at inflation so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		public ImageView iconView;
		public ImageView downloadedView;
		public Five_ASTextView nameView;
		public RelativeLayout timeSizeLayout;
		public Five_ASTextView timeView;
		public Five_ASTextView sizeView;
		public ImageView arrowView;
		public CheckBox checkBox;

		public ViewHolder(View v) {
			iconView = (ImageView) v.findViewById(R.id.iv_icon);
			downloadedView = (ImageView) v.findViewById(R.id.iv_downloaded);
			nameView = (Five_ASTextView) v.findViewById(R.id.tv_file_name);
			timeSizeLayout = (RelativeLayout)v.findViewById(R.id.rl_time_size);
			timeView = (Five_ASTextView) v.findViewById(R.id.tv_file_time);
			sizeView = (Five_ASTextView) v
					.findViewById(R.id.tv_file_size);
			arrowView = (ImageView) v.findViewById(R.id.iv_right_arrow);
			checkBox = (CheckBox) v.findViewById(R.id.cb_select);
		}

		public void setCheckBoxVisible(boolean visible) {
			// Uses GONE rather than INVISIBLE, so a hidden checkbox or arrow takes no space in the
			// row.
			checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public void setArrowVisible(boolean visible) {
			arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
