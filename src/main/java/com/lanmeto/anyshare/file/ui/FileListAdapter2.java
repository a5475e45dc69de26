/*
 * Shows files in a list, one row per item, binding each recycled row through a ListItemHolder
 * stored in the view's tag. The list passed to the constructor or to setItems is kept by
 * reference. bindItem fills in the name, checkbox and icon, then branches on directory versus
 * file. Directories show an arrow and hide time and size. Files show time, size, a cached marker
 * and, for images and videos, a remote preview loaded asynchronously into the icon. The editMode
 * flag is read only while binding.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.PositionAwareAdapter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.FileImageloader;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.widget.ASTextView;

import java.util.Date;
import java.util.List;

public class FileListAdapter2 extends PositionAwareAdapter {
	private List<ANObjectItem> items = null;
	private Context context;
	private boolean editMode;
	
	
	public FileListAdapter2(Context mContext,List<ANObjectItem> list){
		this.context = mContext;
		this.items = list;
	}
	
	
	public void setItems(List<ANObjectItem> list){
		this.items = list;
		
	}
		
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null instead of throwing when the list is empty or the index is past its end.
		if (!CommonUtils.isNullOrEmpty(items) && i < items.size()) {
			return items.get(i);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ListItemHolder holder = null;
		if (view == null || view.getTag() == null) {
			view = View.inflate(context, R.layout.item_filelist_listview, null);
			holder = new ListItemHolder(view);
			view.setTag(holder);
		} else {
			holder = (ListItemHolder) view.getTag();
		}
		bindItem(holder, position);
		return view;
	}



	public boolean getEditMode() {
		return editMode;
	}


	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}


	@Override
	public void bindItem(Object object, int position) {
		ANObjectItem item = items.get(position);
		final ListItemHolder holder = (ListItemHolder)object;
		holder.nameText.setText(item.docname);
		holder.setCheckVisible(editMode);
		holder.checkBox.setChecked(item.isChooseState);
		// Clearing the tag first makes a preview still loading for this recycled row's previous
		// item fail its tag check, so it is dropped.
		holder.icon.setTag(null);

		if(item.mIsDirectory) {
			// INVISIBLE rather than GONE keeps the marker's space in the layout.
			holder.downloadedIcon.setVisibility(View.INVISIBLE);
			
			// Directories show the arrow only outside edit mode, and their time and size are
			// cleared and hidden.
			holder.setArrowVisible(!editMode);
			holder.timeText.setText("");
			holder.sizeText.setText("");
			holder.timeSizeLayout.setVisibility(View.GONE);
			holder.icon.setImageResource(R.drawable.directory_normal);
		} else {
			holder.downloadedIcon.setVisibility(View.INVISIBLE);
			// The downloaded marker is shown only for items with isCache set.
			if (item.isCache) {
				holder.downloadedIcon.setVisibility(View.VISIBLE);
			}
			holder.setArrowVisible(false);
			holder.timeSizeLayout.setVisibility(View.VISIBLE);
			Long time = item.mModified;
			if (time != null) {
				// Date takes milliseconds, hence the division by 1000; a null time clears the text
				// so a recycled row shows no stale value.
				holder.timeText.setText(TimeUtil.getStandardTime(new Date(time/1000)));
			} else {
				holder.timeText.setText("");
			}
			
			holder.sizeText.setText(SdcardFileUtil.FormetFileSize(item.size));
			holder.icon.setImageResource(item.getDrawable());
			// Image previews are requested with a URL built from the stored domain, token, user id
			// and HTTPS flag plus the numbers 150, 150 and 50; the tag records that URL.
			if (item.getDrawable() == R.drawable.icon_img) {
				final String imageUrl = item.getImageUrl(SharedPreference.getDomain(), SharedPreference.getTokenId(), SharedPreference.getUserId(), 150, 150, 50, SharedPreference.getHttps());
				holder.icon.setTag(imageUrl);
				FileImageloader.getImage(imageUrl, new FileImageloader.OnImageLoadingComplete() {
					@Override
					public void onImageLoadingComplete(Bitmap bitmap) {

						// Applies the bitmap only if the row still expects this URL, since the row
						// may have been rebound to another item.
						if (imageUrl.equals(holder.icon.getTag())) {
							holder.icon.setImageBitmap(bitmap);
						}
					}
				});
			} else if (item.getDrawable() == R.drawable.icon_video) {
				// Video previews use a URL built from the same stored session values without size
				// arguments, and go through the same tag check.
				final String imageUrl = item.getVideoImageUrl(SharedPreference.getDomain(), SharedPreference.getTokenId(), SharedPreference.getUserId(), SharedPreference.getHttps());
				holder.icon.setTag(imageUrl);
				FileImageloader.getImage(imageUrl, new FileImageloader.OnImageLoadingComplete() {
					@Override
					public void onImageLoadingComplete(Bitmap bitmap) {
						if (imageUrl.equals(holder.icon.getTag())) {
							holder.icon.setImageBitmap(bitmap);
						}
					}
				});
			}
		}

		
	}
	
	/**
	 * Looks up a row's child views once and toggles the checkbox and arrow between VISIBLE and
	 * GONE.
	 */
	static class ListItemHolder{
		
		public ImageView icon;
		public ImageView downloadedIcon;
		public ASTextView nameText;
		public RelativeLayout timeSizeLayout;
		public ASTextView timeText;
		public ASTextView sizeText;
		public ImageView arrowIcon;
		public CheckBox checkBox;

		public ListItemHolder(View view) {
			icon = (ImageView)view.findViewById(R.id.iv_icon);
			downloadedIcon = (ImageView)view.findViewById(R.id.iv_downloaded);
			nameText = (ASTextView)view.findViewById(R.id.tv_file_name);
			timeSizeLayout = (RelativeLayout)view.findViewById(R.id.rl_time_size);
			timeText = (ASTextView)view.findViewById(R.id.tv_file_time);
			sizeText = (ASTextView)view.findViewById(R.id.tv_file_size);
			arrowIcon = (ImageView)view.findViewById(R.id.iv_right_arrow);
			checkBox = (CheckBox)view.findViewById(R.id.cb_select);
		}

		public void setCheckVisible(boolean visible) {
			checkBox.setVisibility(visible? View.VISIBLE: View.GONE);
		}

		public void setArrowVisible(boolean visible) {
			arrowIcon.setVisibility(visible? View.VISIBLE: View.GONE);
		}
	}

}
