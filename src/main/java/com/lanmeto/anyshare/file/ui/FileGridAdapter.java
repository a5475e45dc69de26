/*
 * Shows file items in a grid, binding each recycled cell through a FileGridHolder kept in the
 * view's tag. getView reuses or inflates a cell, calls bindItem to fill in name, selection, cached
 * marker, highlight, icon and time, then wires the arrow to the listener. The adapter keeps its
 * own list, which the constructor and setItems fill by copying. editMode, thumbnailDisabled and
 * highlightDocId are read only while binding, so cells already on screen change only when they are
 * bound again. File thumbnails load asynchronously and are matched to their cell by the path
 * stored in the icon's tag.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.PositionAwareAdapter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;

import java.util.ArrayList;
import java.util.Date;

public class FileGridAdapter extends PositionAwareAdapter {
	/**
	 * Own list: the constructor and setItems copy into it with addAll, so later changes to the
	 * caller's list do not show here until setItems is called again.
	 */
	private ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();

	private Context context;
	private boolean editMode;
	private boolean thumbnailDisabled = false;
	
	private GridItemListener itemListener;

	/**
	 * Doc id whose cell gets the blue highlight background; null or empty highlights nothing.
	 */
	private String  highlightDocId;

	public FileGridAdapter(Context context, ArrayList<ANObjectItem> items, String highlightDocId) {
		this.context = context;
		this.items.addAll(items);
		this.highlightDocId = highlightDocId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		FileGridHolder holder;
		//set convertView bind convertViewHolder
		if (view == null || view.getTag() == null) {
			view = View.inflate(context, R.layout.item_filelist_gridview, null);
			holder = new FileGridHolder(view);
			view.setTag(holder);
		} else {
			holder = (FileGridHolder) view.getTag();
		}
		bindItem(holder, position);

		// The arrow is disabled in edit mode; its click handler calls itemListener, so
		// setItemListener must be called before any arrow can be clicked.
		holder.arrowLayout.setEnabled(!editMode);
		holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemListener.onArrowClick(position, items.get(position));
			}
		});


		return view;
	}

	public void setItems(ArrayList<ANObjectItem> items) {
		this.items.clear();
		this.items.addAll(items);
	}

	public void setThumbnailDisabled(boolean disabled) {
		this.thumbnailDisabled = disabled;
	}

	public void setEditMode(boolean mode) {
		this.editMode = mode;
	}

	public boolean getEditMode() {
		return editMode;
	}

	public void setItemListener(GridItemListener listener) {
		this.itemListener = listener;
	}

	@Override
	public void bindItem(Object holderView, int position) {
		FileGridHolder holder = (FileGridHolder)holderView;
		ANObjectItem item = items.get(position);
		// Removes every CR and LF so the name stays on one line, e.g. "a\r\nb" becomes "ab".
		holder.nameText.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)",""));

		holder.setCheckVisible(editMode);
		holder.checkBox.setChecked(item.isChooseState);
		// The selection background is set first; the highlight check below replaces it, so a
		// highlighted item shows the highlight even when it is chosen.
		holder.contentLayout.setBackgroundResource(item.isChooseState ?
				R.drawable.shape_border_thumbnailview_selected: R.drawable.shape_border_thumbnailview_normal);
		
		holder.downloadedIcon.setVisibility((item.isCache && !editMode) ?
				View.VISIBLE: View.GONE);

		//高亮显示
		if(highlightDocId != null && highlightDocId.length() > 0 && highlightDocId.equals(item.docid))
			holder.contentLayout.setBackgroundResource(R.drawable.dialog_btn_blue_selector);
		
		//数据为图片或视频时，需要填充整个icon区域，与目录图标区分
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Images and videos fill the icon area with 2px padding and a center crop; other types are
		// inset by a fourteenth of the screen width on each side, e.g. 1080/14 = 77px on a
		// 1080px-wide screen.
		int image = item.getDrawable();
		if(image == R.drawable.icon_img || image == R.drawable.icon_video) {
			holder.icon.setPadding(2, 2, 2, 2);
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.icon.setPadding(width/14, width/14, width/14, width/14);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		
		
		
		if (item.mIsDirectory) {
			// Clearing the tag makes any thumbnail callback still pending for this recycled cell
			// fail its path check, so it cannot paint over the directory icon.
			holder.icon.setTag(null);
			// Date takes milliseconds, so mModified is divided by 1000; a zero modified field
			// gives an empty time instead.
			String timeStr = item.modified == 0 ? ""
					: TimeUtil.getStandardTime(new Date(item.mModified / 1000));
			holder.timeText.setText(timeStr);
			
			// Top-level entries pick their icon by doctype; a doctype not listed sets no icon
			// here.
			if("root".equals(item.mParentPath)) {

				String doctype = item.doctype;
				switch (doctype){
					case "userdoc":
						holder.icon.setImageResource(R.drawable.icon_grwd);
						break;
					case "sharedoc":
						holder.icon.setImageResource(R.drawable.icon_grwd);
						break;
					case "groupdoc":
						holder.icon.setImageResource(R.drawable.icon_qzwd);
						break;
					case "customdoc":
						holder.icon.setImageResource(R.drawable.icon_wdk);
						break;
				}
			} else {
				holder.icon.setImageResource(R.drawable.directory_normal);
			}
		} else {
			Long time = item.mModified;
			if (time != null) {
				String timeStr = TimeUtil.getStandardTime(new Date(time / 1000));
				holder.timeText.setText(timeStr);
			}
			
			
			// The type's default icon is shown first so the cell does not keep the previous item's
			// image while the thumbnail loads or when there is none.
			holder.icon.setImageResource(item.getDrawable());
			String thumbUrl = ThumbnailCache.getInstance()
					.buildPath(item.docid, item.doctype, item.display, item.otag);
			
			// The tag records which thumbnail this cell now expects; both callbacks compare
			// against it.
			holder.icon.setTag(thumbUrl);
			if (!thumbnailDisabled) {
				final String thumbnailPath = thumbUrl;

				PublicStaticMethod.getThumbnailBitmap(context, item, thumbUrl, 50, 150, 150,
						new PublicStaticMethod.IGetThumbnailBitmapCallBack() {
							@Override
							public void getSuccess(Bitmap bitmap) {
								try {

									// Paints only if the cell still expects the same path, because
									// recycling may have rebound it to another item; a null bitmap
									// leaves the default icon.
									if (thumbnailPath.equals(holder.icon.getTag()) && null != bitmap) {
										holder.icon.setImageBitmap(bitmap);
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}

							@Override
							public void getFailure() {
								// On failure the default icon is restored, again only if the cell
								// still belongs to this binding.
								if (thumbnailPath.equals(holder.icon.getTag()))
									holder.icon.setImageResource(item.getDrawable());
							}
						});
			} else {
				// With async loading disabled, the file at the thumbnail path is decoded on the
				// calling thread and rotated by the angle read from it; if decoding returns null,
				// the default icon stays.
				if (thumbUrl.equals(holder.icon.getTag())) {
					Bitmap bitmap = BitmapFactory.decodeFile(thumbUrl);
					if(bitmap != null) {
						Bitmap rotateThumbnail = PublicStaticMethod.rotateToDegrees(bitmap,
								PublicStaticMethod.readPictureDegree(thumbUrl));
						holder.icon.setImageBitmap(rotateThumbnail);
					}
					
				}
			}

		} // end else

	}

	private void setIconSize(ImageView iconView, int wSizeId, int hSizeId) {
		ViewGroup.LayoutParams lp = iconView.getLayoutParams();
		lp.width = (int)ValuesUtil.getDimenId(wSizeId);
		lp.height = (int)ValuesUtil.getDimenId(hSizeId);
		iconView.setLayoutParams(lp);
	}

	public interface GridItemListener {
		void onArrowClick(int viewId, ANObjectItem item);
		void onDetailClick(int viewId, ANObjectItem item);
	}

	/**
	 * Looks up the cell's child views once per inflated cell so rebinding needs no findViewById
	 * calls.
	 */
	static class FileGridHolder {
		public ImageView icon;
		public CheckBox checkBox;
		public ASTextView nameText;
		public ASTextView timeText;
		public ImageView downloadedIcon;
		public FrameLayout arrowLayout;
		public View contentLayout;
		
		public FileGridHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_icon);
			checkBox = (CheckBox)view.findViewById(R.id.cb_select);
			nameText = (ASTextView) view.findViewById(R.id.tv_name);
			timeText = (ASTextView) view.findViewById(R.id.tv_time);
			downloadedIcon = (ImageView) view.findViewById(R.id.iv_downloaded);
			arrowLayout = (FrameLayout)view.findViewById(R.id.fl_right_arrow);
			contentLayout = view.findViewById(R.id.ll_content);
		}

		public void setCheckVisible(boolean visible) {
			checkBox.setVisibility(visible? View.VISIBLE: View.GONE);
		}
	}
}
