/*
 * Turns a list of ANObjectItem into rows of item_filelist_listview. getView reuses or inflates a
 * row and its holder, wires the right-arrow click to the listener, then calls bindView. bindView
 * fills in the name, collect mark, time, size and icon. Directories get a fixed folder icon. Files
 * first show their type icon, then a thumbnail that is either loaded through FingerprintUtil or,
 * when cacheOnly is set, decoded from the cache path. The cache path is stored as the icon view's
 * tag so that late results can tell when a recycled row now shows another item.
 */
package com.lanmeto.anyshare.recently.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.lanmeto.libcommon.base.BaseListAdapter;
import com.lanmeto.libcommon.util.DateUtils;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.ANImageLoader;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;

public class CollectListAdapter extends BaseListAdapter {

	private Context context;
	private ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();
	private CollectItemClickListener itemClickListener;
	/**
	 * When true, bindView only decodes a thumbnail already at the cache path and never calls
	 * FingerprintUtil.loadThumbnail.
	 */
	private boolean cacheOnly = false;
	private CacheUtil cacheUtil;
	private ANImageLoader imageLoader;

	public void setCacheOnly(boolean cacheOnly) {
		this.cacheOnly = cacheOnly;
	}

	public void setOnItemClickListener(CollectItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * The list is kept by reference, so later changes made by the caller show up in getCount and
	 * bindView.
	 */
	public void setItems(ArrayList<ANObjectItem> it) {
		items = it;
	}

	public ArrayList<ANObjectItem> getItems() {
		return items;
	}

	public CollectListAdapter(Context c) {
		context = c;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is the position itself, so an id follows the slot and not the item when the
		// list changes.
		return arg0;
	}

	@Override
	public void bindView(Object objHolder, final int position) {
		ANObjectItem item = items.get(position);
		final CollectListViewHolder holder = (CollectListViewHolder) objHolder;
		// Line breaks are removed so the name stays on one line; each of \r\n, \r, \n and \n\r is
		// replaced by nothing.
		holder.fileNameView.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)", ""));
		holder.collectIcon.setVisibility(item.collected ? View.VISIBLE : View.GONE);
		if (item.mIsDirectory) {
			holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			// The time is blank when modified is 0. Otherwise mModified is divided by 1000 and
			// used as milliseconds, so 1500000000000000 becomes 1500000000000 ms.
			holder.fileTimeView.setText(item.modified==0?"":DateUtils.formatDate(
					new Date(item.mModified / 1000)));
			holder.fileSizeView.setText("");
			// Unlike file rows, a directory with modified 0 hides the whole time and size block.
			holder.timeSizeLayout.setVisibility(item.modified==0?View.GONE:View.VISIBLE);

			// Clearing the tag makes any pending thumbnail callback for this reused view fail its
			// path check, so it cannot replace the folder icon.
			holder.iconView.setTag(null);
			holder.iconView.setImageResource(R.drawable.directory_normal);
		} else {
			holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.timeSizeLayout.setVisibility(View.VISIBLE);
			holder.fileTimeView.setText(item.modified==0?"":DateUtils.formatDate(
					new Date(item.mModified / 1000)));
			holder.fileSizeView.setText(SdcardFileUtil.formatFileSize(
					item.size));
			// The type icon is set first, so the row shows something while the thumbnail loads or
			// if none arrives.
			holder.iconView.setImageResource(item.getDrawable()); 
			// Both helpers are created on the first file row and then reused for every later bind.
			if(cacheUtil == null){
				cacheUtil = new CacheUtil(context);
			}
			if(imageLoader == null){
				// The token, user id, host and efast port are read from preferences once, when the
				// loader is built.
				imageLoader = new ANImageLoader(context,
						PrefsUtil.getTokenId(context),
						PrefsUtil.getUserId(context),
						PrefsUtil.getHost(context),
						PrefsUtil.getPort(
								"efast",
								AppConfig.DEFAULT_EFAST_PORT, context));
			}
			final String path = cacheUtil.getThumbnailPath(item);
			// The tag records which item's thumbnail this view is waiting for.
			holder.iconView.setTag(path);
			if(!cacheOnly){
				FingerprintUtil.loadThumbnail(context, imageLoader, item, path, 50, 150, 150, new FingerprintUtil.ThumbnailCallback() {
					
					@Override
					public void onLoaded(Bitmap bitmap) {
						try{
							// The bitmap is applied only if the view still carries this path, so a
							// recycled row bound to another item keeps its own icon; a null bitmap
							// leaves the type icon.
							if (path.equals(holder.iconView.getTag())&&bitmap!=null) {
								holder.iconView.setImageBitmap(bitmap);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailed() {
						// Restores the type icon on failure, again only while the row still shows
						// this item.
						if (path.equals(holder.iconView.getTag())) {
							holder.iconView.setImageResource(item.getDrawable());
						}
					}
				});
			}else{
				 //本地图片
				if (path.equals(holder.iconView.getTag())) {
					// The tag was set to path just above, so the check passes. The decode runs
					// synchronously, and a null result, such as when no file exists, leaves the
					// type icon.
					Bitmap bm = BitmapFactory.decodeFile(path);
					if (bm != null) {
						// The bitmap is turned by the degrees read from the file so that the image
						// shows upright.
						int degree = FingerprintUtil.getRotationDegrees(path);
						holder.iconView.setImageBitmap(FingerprintUtil.rotateBitmap(bm,degree));
					}
				}
			}
		}
	}

	static class CollectListViewHolder {
		@ViewInject(R.id.tv_file_name)
		public ASTextView fileNameView;
		@ViewInject(R.id.tv_file_time)
		public ASTextView fileTimeView;
		@ViewInject(R.id.tv_file_size)
		public ASTextView fileSizeView;
		@ViewInject(R.id.iv_icon)
		public ImageView	iconView;
		@ViewInject(R.id.iv_file_collect)
		public ImageView collectIcon;
		@ViewInject(R.id.ll_content)
		public View contentLayout;
		@ViewInject(R.id.rl_time_size)
		public View timeSizeLayout;
		@ViewInject(R.id.fl_right_arrow)
		public View rightArrowLayout;

		public CollectListViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CollectListViewHolder holder;
		// A convertView without a holder tag is not reused; a fresh row is inflated instead.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.item_filelist_listview, null);
			holder = new CollectListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectListViewHolder) convertView.getTag();
		}
		// A new listener is set on each bind so that it captures the current position.
		// itemClickListener must be set before a click, because it is called directly.
		holder.rightArrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				itemClickListener.onItemClick(position, items.get(position));
			}
		});
		bindView(holder, position);
		return convertView;
	}

	public interface CollectItemClickListener {
		public void onItemClick(int position, ANObjectItem item);
	}
}
