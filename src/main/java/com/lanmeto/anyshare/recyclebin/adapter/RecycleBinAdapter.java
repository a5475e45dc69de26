package com.lanmeto.anyshare.recyclebin.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.recyclebin.bean.RecycleDoc;
import com.lanmeto.libcommon.util.DateUtils;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;

public class RecycleBinAdapter extends BaseAdapter {

	private ArrayList<RecycleDoc> items;
	private Context context;
	private RecycleDocClickListener itemClickListener;
	/**
	 * bindView reads this flag, so rows only change mode after they are bound again.
	 */
	private boolean editMode;

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setItems(ArrayList<RecycleDoc> items) {
		this.items = items;
	}

	public ArrayList<RecycleDoc> getItems() {
		return items;
	}

	public void setOnItemClickListener(RecycleDocClickListener listener) {
		itemClickListener = listener;
	}

	public RecycleBinAdapter(Context c) {
		context = c;
		// The field has no initializer, so this check always passes here; it gives getCount an
		// empty list before setItems is called.
		if (items == null) {
			items = new ArrayList<RecycleDoc>();
		}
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

	static class RecycleBinViewHolder {

		@ViewInject(R.id.cb_select)
		public CheckBox checkBox;

		@ViewInject(R.id.fl_right_arrow)
		public View arrowLayout;

		@ViewInject(R.id.iv_right_arrow)
		private ImageView arrowIcon;

		@ViewInject(R.id.tv_file_name)
		public ASTextView nameView;

		@ViewInject(R.id.iv_icon)
		public ImageView iconView;

		@ViewInject(R.id.tv_file_time)
		public ASTextView timeView;

		@ViewInject(R.id.tv_file_size)
		public ASTextView sizeView;

		public RecycleBinViewHolder() {

		}

		/**
		 * True shows the arrow and makes it clickable; bindView passes !editMode, so the arrow
		 * appears only outside edit mode.
		 */
		public void setSelectionMode(boolean isSelectionMode) {
			arrowIcon.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
			arrowLayout.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
			arrowLayout.setEnabled(isSelectionMode);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecycleBinViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.item_recyclebin_listview, null);
			// The holder starts empty; its fields are filled by the inject call below.
			holder = new RecycleBinViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (RecycleBinViewHolder) convertView.getTag();
		}
		// Injection runs on every getView call, for reused holders too; a new holder needs it
		// before bindView touches its fields.
		ViewUtils.inject(holder, convertView);
		bindView(holder, position);
		return convertView;

	}

	public void bindView(Object objHolder, int position) {

		final RecycleDoc doc = items.get(position);
		final RecycleBinViewHolder holder = (RecycleBinViewHolder) objHolder;
		holder.setSelectionMode(!editMode);
		holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Restores the box from doc.checked so a reused row shows this entry's state.
		holder.checkBox.setChecked(doc.checked);
		// The box is visible exactly when editMode is true, so this slides it in for edit mode and
		// hides it otherwise.
		animateVisibility(holder.checkBox.getVisibility() == View.VISIBLE, holder.checkBox);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			@Instrumented
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				VdsAgent.onCheckedChanged(this, compoundButton, b);
				playPulseAnimation(holder.checkBox);
			}
		});
		holder.arrowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				itemClickListener.onRightArrowClick(doc);
			}
		});
		// If either docname or doctype is empty, the entry is shown as a plain file or folder;
		// otherwise it is shown as a bin entry.
		if (TextUtils.isEmpty(doc.docname) || TextUtils.isEmpty(doc.doctype)) {
			// size -1, the default, is treated as a folder for the icon and leaves the size text
			// blank.
			holder.iconView.setImageResource(SdcardFileUtil.getFileIcon(doc.name, doc.size == -1));
			holder.nameView.setText(doc.name);
			// modified is divided by 1000 before use as milliseconds, so 1500000000000000 gives
			// 1500000000000 ms.
			holder.timeView.setText(DateUtils.formatDate(new Date(doc.modified / 1000)));
			holder.sizeView.setText(doc.size == -1 ? "" : SdcardFileUtil.formatFileSize(doc.size));
		} else {
			holder.iconView.setImageResource(R.drawable.icon_recyclebin);
			holder.nameView.setText(doc.docname);
			holder.sizeView.setText("");
			// typename takes the time slot for bin-type entries.
			holder.timeView.setText(doc.typename);
		}
	}

	public interface RecycleDocClickListener {
		public void onRightArrowClick(RecycleDoc recycleDoc);
	}

	/**
	 * Hiding sets translationX to -20, so the next show animates from -20 to 0 over 250 ms, a
	 * short slide in from the left.
	 */
	private void animateVisibility(boolean show, View view) {
		if (show) {
			view.setVisibility(View.VISIBLE);
			final float startX = view.getTranslationX();
			final float endX = 0f;
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", startX, endX).setDuration(250);
			animator.start();
			view.setTranslationX(0);
		} else {
			view.setVisibility(View.GONE);
			view.setTranslationX(-20);
		}
	}

	private void playPulseAnimation(final View view) {
		// Scale rises from half size to 1.3 and settles at 1.0; both axes share the values, and
		// the whole pulse takes 150 ms.
		float[] scaleFactors = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scaleFactors);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scaleFactors);
		animatorSet.playTogether(scaleX, scaleY);
		animatorSet.setDuration(150);
		animatorSet.start();
	}
}
