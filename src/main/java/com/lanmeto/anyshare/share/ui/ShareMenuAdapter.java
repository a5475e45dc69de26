/*
 * Supplies a fixed list of share targets to a list or grid view: the constructor builds eight
 * icon-and-label pairs once from resources, and getView binds each pair into a recycled item row.
 * Positions are plain indices into that list, so the order built in buildMenuItems is the order
 * shown, and the item id a click handler receives equals the position.
 */
package com.lanmeto.anyshare.share.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;

import java.util.ArrayList;

/*
 * 分享菜单
 * 
 */
public class ShareMenuAdapter extends BaseAdapter {
	private Context context;
	
	
	/**
	 * Each pair holds a drawable resource id in first and the visible label in second; filled once
	 * in the constructor and not changed afterwards.
	 */
	private ArrayList<Pair<Integer, String>> menuItems;
	
	/**
	 * Caches a row's two child views so that a recycled row skips findViewById.
	 */
	private final class ShareMenuViewHolder {
		ImageView icon;
		TextView label;
	}

	public ShareMenuAdapter(Context context) {
		this.context = context;
		this.menuItems = buildMenuItems();
	}
	
	
	/**
	 * Labels are read from the context's string resources at build time, except the one literal
	 * label; adding, removing or reordering entries here shifts every later position, and with it
	 * every item id.
	 */
	private ArrayList<Pair<Integer, String>> buildMenuItems(){
		ArrayList<Pair<Integer, String>> menuItems =  new ArrayList<Pair<Integer, String>>();
		menuItems.add(new Pair<Integer, String>(R.drawable.ic_share_link,
				context.getString(R.string.copy_link_6)));
		menuItems.add(new Pair<Integer, String>(R.drawable.ic_share_mes,
				context.getString(R.string.sms)));
		menuItems.add(new Pair<Integer, String>(R.drawable.ic_share_friend,
				context.getString(R.string.weixin_friends)));
		menuItems.add(new Pair<Integer, String>(R.drawable.ic_share_zone,
				context.getString(R.string.friends_circle)));
		menuItems.add(new Pair<Integer, String>(R.drawable.ic_share_qq,
				"QQ"));
		menuItems.add(new Pair<Integer, String>(R.drawable.ic_share_mail,
				context.getString(R.string.email)));
		menuItems.add(new Pair<Integer, String>(R.drawable.ic_share_sina,
				context.getString(R.string.sina_wibo)));
		menuItems.add(new Pair<Integer, String>(R.drawable.ic_share_qrcode, context.getString(R.string.qr_code)));

		return menuItems;
	}




	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Pair getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they stay meaningful only while the list order stays as
		// built.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareMenuViewHolder holder;
		// A null convertView means there is no row to reuse: inflate one, attach a new holder as
		// its tag and look up its views; otherwise the holder stored in the tag is read back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_menu_item, null);
			holder = new ShareMenuViewHolder();
			convertView.setTag(holder);

			holder.icon = (ImageView) convertView.findViewById(R.id.share_menu_img);
			holder.label = (TextView) convertView.findViewById(R.id.share_menu_text);
		} else {
			holder = (ShareMenuViewHolder) convertView.getTag();
		}

		holder.icon.setBackgroundResource(menuItems.get(position).first);
		holder.label.setText(menuItems.get(position).second);
		// Opaque black (ARGB 0xff000000) is applied on every bind, whether the row is fresh or
		// recycled.
		holder.label.setTextColor(0xff000000);

		return convertView;
	}

}
