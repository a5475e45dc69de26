/*
 * Supplies the rows of a list of owner and permission entries, recycling each row's views through
 * a ViewHolder stored in the view tag and filling it in bindView. Owner rows show only the owner
 * label. Other rows show allow and deny strings built from the item's values, and the deny string
 * also depends on templateAllowPerm. The delete and set-permission controls appear only for
 * entries that are neither the current user's nor inherited, and their clicks go to the
 * OnPermActionListener. Call setOnPermActionListener before rows can be clicked, because the click
 * handlers call the listener directly.
 */
package com.lanmeto.anyshare.zfive.inner.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.inner.bean.Five_OwnerAndPermInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Date;

public class OwnerPermAdapter extends BaseAdapter{

	private Context context;
	/**
	 * The list is held by reference, so getCount and getItem read it live and changes to it appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<Five_OwnerAndPermInfo> items;
	private OnPermActionListener listener;
	
	/**
	 * Fixed at construction and passed to getRefusePermStr for every non-owner row.
	 */
	private int templateAllowPerm;
	public OwnerPermAdapter(Context context, ArrayList<Five_OwnerAndPermInfo> items, int templateAllowPerm){
		this.context = context;
		this.items = items;
		this.templateAllowPerm = templateAllowPerm;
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
		// The id is the position, so ids shift whenever the list is reordered or trimmed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null) {
			convertView = View.inflate(context, R.layout.zfive_inner_adapter_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// bindView resets every visibility, text and listener because a recycled row still carries
		// the previous item's state.
		bindView(holder, items.get(position));

		return convertView;
	}

	public void setOnPermActionListener(OnPermActionListener listener){
		this.listener = listener;
	}

	public interface OnPermActionListener{
		void onItemDelete(Five_OwnerAndPermInfo info);
		void onSetPermission(Five_OwnerAndPermInfo info);
	}
	
	/**
	 * Caches the findViewById lookups once per inflated row so that rebinding does not search the
	 * view tree again.
	 */
	public static class ViewHolder{
		public Five_ASTextView nameText;
		public Five_ASTextView deleteText;
		public RelativeLayout ownerLayout;
		public RelativeLayout allowPermLayout;	//允许访问权限
		public Five_ASTextView allowPermText;
		public RelativeLayout refusePermLayout;	//拒绝访问权限
		public Five_ASTextView refusePermText;
		public Five_ASTextView dateText;	//日期
		public RelativeLayout setPermLayout;
		public RelativeLayout inheritLayout;
		public ImageView arrowIcon;
		public Five_ASTextView inheritText;
		public LinearLayout itemLayout;
		
		public ViewHolder(View convertView){
			nameText = (Five_ASTextView) convertView.findViewById(R.id.tv_inner_item_name);
			deleteText = (Five_ASTextView) convertView.findViewById(R.id.tv_inner_item_delete);
			ownerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_owner_visit);
			allowPermLayout = (RelativeLayout) convertView.findViewById(R.id.rl_allow_perm_visit);
			allowPermText = (Five_ASTextView) convertView.findViewById(R.id.tv_inner_allow_perm_value);
			refusePermLayout = (RelativeLayout) convertView.findViewById(R.id.rl_refuse_perm_visit);
			refusePermText = (Five_ASTextView) convertView.findViewById(R.id.tv_inner_refuse_perm_value);
			dateText = (Five_ASTextView) convertView.findViewById(R.id.tv_inner_date_value);
			setPermLayout = (RelativeLayout) convertView.findViewById(R.id.rl_inner_set_perm);
			inheritLayout = (RelativeLayout) convertView.findViewById(R.id.rl_inner_inherit_from);
			arrowIcon = (ImageView) convertView.findViewById(R.id.iv_inner_down_or_up);
			inheritText = (Five_ASTextView) convertView.findViewById(R.id.tv_inner_inherit);
			itemLayout = (LinearLayout)convertView.findViewById(R.id.ll_parent_item);
		}
	}
	
	public void bindView(final ViewHolder holder, final Five_OwnerAndPermInfo item){
		// The level is appended in parentheses only when non-empty. For example, name "Sales" with
		// level "Secret" shows "Sales(Secret)", and an empty level shows just "Sales".
		holder.nameText.setText(item.getName()+(TextUtils.isEmpty(item.getCsflevel(context))?"":"("+item.getCsflevel(context)+")"));
		if(item.isOwner()){	//如果是拥有者，此时只显示“拥有者访问”字样
			holder.allowPermLayout.setVisibility(View.GONE);
			holder.refusePermLayout.setVisibility(View.GONE);
			holder.ownerLayout.setVisibility(View.VISIBLE);
		} else{
			holder.ownerLayout.setVisibility(View.GONE);
			// The deny row is made visible here, but the empty-string check below may hide it
			// again.
			holder.refusePermLayout.setVisibility(View.VISIBLE);
			String allowPerm = Five_OwnerAndPermInfo.getAllowPermStr(item.getAllowpermvalue(), context);
			String deniedPerm = Five_OwnerAndPermInfo.getRefusePermStr(item.getRefusepermvalue(), templateAllowPerm, context);
			if(allowPerm == null || allowPerm.length()==0){	//如果允许访问权限为空，就不显示
				holder.allowPermLayout.setVisibility(View.GONE);
			} else{
				holder.allowPermLayout.setVisibility(View.VISIBLE);
				holder.allowPermText.setText(allowPerm);
			}
			
			if(deniedPerm == null || deniedPerm.length()==0){	//如果拒绝访问权限为空，就不显示
				holder.refusePermLayout.setVisibility(View.GONE);
			} else{
				holder.refusePermLayout.setVisibility(View.VISIBLE);
				holder.refusePermText.setText(deniedPerm);
			}
		}
		
		//只有非当前用户且非继承的权限项才显示删除和设置按钮
		if(AppPreferences.getUserId(context).equals(item.getUserid()) || item.getInheritpath().length()>0){
			holder.deleteText.setVisibility(View.GONE);
			holder.setPermLayout.setVisibility(View.GONE);
			// Within the hidden-button case, the inherit toggle appears only for inherited
			// entries, not for the user's own entry.
			if(item.getInheritpath().length()==0){
				holder.inheritLayout.setVisibility(View.GONE);
			} else{
				holder.inheritLayout.setVisibility(View.VISIBLE);
			}
		} else{
			holder.deleteText.setVisibility(View.VISIBLE);
			holder.setPermLayout.setVisibility(View.VISIBLE);
			holder.inheritLayout.setVisibility(View.GONE);
		}

		// An end time of -1 means the permission never expires.
		if(item.getEndtime()==-1){
			holder.dateText.setText(ResourceUtil.getString(R.string.inner_perm_date_forever, context));
		} else{
			// The stored end time is divided by 1000 before being given to Date, which takes
			// milliseconds, so the value is treated as microseconds.
			holder.dateText.setText(ResourceUtil.getString(R.string.inner_perm_date_to, context)+DateUtils.formatDate(new Date(item.getEndtime()/1000)));
		}
		
		//继承自按钮是否显示
		if(item.isShow()){
			holder.arrowIcon.setImageResource(R.drawable.file_item_click_up);
			holder.inheritText.setVisibility(View.VISIBLE);
		} else{
			holder.arrowIcon.setImageResource(R.drawable.file_item_click_down);
			holder.inheritText.setVisibility(View.GONE);
		}
		
		// The listeners are replaced on every bind so that each closure captures the item now
		// shown in this row.
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemDelete(item);
			}
		});
		holder.setPermLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onSetPermission(item);
			}
		});
		holder.inheritText.setText(item.getInheritpath());
		holder.inheritLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag on the item and updates this row's views directly, without a
				// notifyDataSetChanged.
				item.setShow(!item.isShow());
				if(item.isShow()){
					holder.arrowIcon.setImageResource(R.drawable.file_item_click_up);
					holder.inheritText.setVisibility(View.VISIBLE);
				} else{
					holder.arrowIcon.setImageResource(R.drawable.file_item_click_down);
					holder.inheritText.setVisibility(View.GONE);
				}
			}
		});
		
		// isLight selects the blue background. Other items get the default selector.
		if(item.isLight()){
			holder.itemLayout.setBackground(ResourceUtil.getDrawable(R.drawable.dialog_btn_blue_selector, context));
		} else{
			holder.itemLayout.setBackground(ResourceUtil.getDrawable(R.drawable.dialog_btn_selector, context));
		}
		
		
	}
}
