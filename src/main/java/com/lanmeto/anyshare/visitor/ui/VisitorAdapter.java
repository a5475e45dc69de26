/*
 * Shows a flat list of visitors as the groups of an expandable list with no children, and reports
 * check box changes to a VisitorCheckListener. getGroupView inflates or reuses a row and keeps its
 * views in a ViewHolder tag. bindView then fills the row from the visitor at that position. The
 * hideCheckBox flag switches between a selection mode, with check boxes and arrows on departments,
 * and a display mode, with no check box and longer name text.
 */
package com.lanmeto.anyshare.visitor.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.file.ui.BaseFileExpandableAdapter;
import com.lanmeto.anyshare.zfive.organization.bean.Five_Visitor;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

public class VisitorAdapter extends BaseFileExpandableAdapter {
	private Context context;
	private ArrayList<Five_Visitor> visitors;
	private VisitorCheckListener listener;
	/**
	 * Stays false with the two-argument constructor, so check boxes are shown.
	 */
	private boolean hideCheckBox;

	public VisitorAdapter(Context context, ArrayList<Five_Visitor> visitors) {
		this.context = context;
		this.visitors = visitors;
	}

	public VisitorAdapter(Context context, ArrayList<Five_Visitor> visitors, boolean hideCheckBox) {
		this.context = context;
		this.visitors = visitors;
		this.hideCheckBox = hideCheckBox;
	}

	/**
	 * setListener must be called before any check box changes state, because the change handler
	 * calls the listener directly.
	 */
	public void setListener(VisitorCheckListener listener) {
		this.listener = listener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Every group has zero children, so the list never needs child rows and the child methods
	 * return placeholders.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return visitors.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return visitors.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The position doubles as the id; with hasStableIds true, these ids stay valid only while
		// the list is not reordered.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.zfive_item_vistor_listview, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, groupPosition);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void bindView(Object holder, final int position) {
		final ViewHolder v = (ViewHolder) holder;
		final Five_Visitor mVisitor = visitors.get(position);
		boolean isShowText = false;
		// The account is appended only when both the name and the account are non-empty.
		if (!TextUtils.isEmpty(mVisitor.visitor_name) && !TextUtils.isEmpty(mVisitor.visitor_account)) {
			isShowText = true;
		}

		// Clicking the row flips the box, which in turn fires the checked-change handler below.
		v.checkBoxRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				v.cb_check.setChecked(!v.cb_check.isChecked());
			}
		});

		// A new handler is attached on every bind, before setChecked below runs. When a recycled
		// row's box was in a different state, restoring the model state reports onVisitorChecked.
		v.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onVisitorChecked(mVisitor, isChecked);
			}
		});

		String nameStr = "";
		// A non-empty level label is added in brackets, so name X with label L gives X(L).
		if (TextUtils.isEmpty(mVisitor.getCsflevel(context))) {
			nameStr = mVisitor.visitor_name;
		} else {
			nameStr = mVisitor.visitor_name + "(" + mVisitor.getCsflevel(context) + ")";
		}
		String accountStr = "";
		if (isShowText) {
			accountStr = "(" + mVisitor.visitor_account + ")";
		}
		// With hideCheckBox set, a department shows its name plus the department string, and any
		// other visitor shows nameStr plus the account, as in X(L)(x1). With check boxes shown,
		// only nameStr appears.
		v.tv_name.setText(hideCheckBox ? mVisitor.visitor_isdep ? mVisitor.visitor_name.concat(ResourceUtil
				.getString(R.string.visitor_department, context)) : nameStr.concat(accountStr) : nameStr);
		// Rows whose visitor is not configurable are disabled, so clicking the row does not toggle
		// the box.
		v.checkBoxRow.setEnabled(mVisitor.visitor_isconfig);

		v.cb_check.setChecked(mVisitor.visitor_selected);
		v.cb_check.setVisibility(hideCheckBox ? View.GONE : View.VISIBLE);

		// An organization takes precedence over a department; any other visitor gets the
		// individual icon.
		int iconRes = mVisitor.visitor_isorg ? R.drawable.icon_zzjg : (mVisitor.visitor_isdep ? R.drawable
				.icon_groups : R.drawable.icon_individual);
		v.iv_icon.setImageResource(iconRes);
		// INVISIBLE rather than GONE keeps the arrow's space, so row widths stay the same.
		v.iv_right_arrow.setVisibility(mVisitor.visitor_isdep && !hideCheckBox ? View.VISIBLE :
				View.INVISIBLE);

	}

	/**
	 * Looks up the row's views once per inflated row; recycled rows get it back from the view tag.
	 */
	static class ViewHolder {
		public TextView tv_name;
		public ImageView iv_icon;
		public CheckBox cb_check;
		public ImageView iv_right_arrow;
		public View checkBoxRow;
		public ViewHolder(View convertView) {
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
			iv_right_arrow = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
			checkBoxRow = convertView.findViewById(R.id.rl_checkbox);
		}
	}

	/**
	 * Called with the bound visitor and its new state whenever that row's check box changes.
	 */
	public interface VisitorCheckListener {
		void onVisitorChecked(Five_Visitor visitor, boolean isChecked);
	}
}
