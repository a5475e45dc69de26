/*
 * Supplies the fixed list of share targets for a share menu, each row pairing an icon drawable
 * with a label. The constructor builds the list once from the given context's strings. getView
 * either inflates a row layout or reuses a recycled one, and keeps its image and text views in a
 * holder stored as the view tag so lookups happen only on inflation.
 */
package com.lanmeto.anyshare.zfive.share.ui;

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

public class ShareMenuAdapter extends BaseAdapter{
	/**
	 * Each pair holds a drawable resource id (first) and the label text (second), and positions
	 * follow the insertion order in buildMenuItems.
	 */
	private ArrayList<Pair<Integer, String>> menuItems;
	private Context context;

    public ShareMenuAdapter(Context context) {
        this.context = context;
        this.menuItems = buildMenuItems();
    }
    
    private ArrayList<Pair<Integer, String>> buildMenuItems() {
        ArrayList<Pair<Integer, String>> items = new ArrayList<Pair<Integer,String>>();
        
		// This order fixes each position, seven entries in all: 0 is copy link, 1 SMS, 4 QQ and 6
		// Sina Weibo. The QQ label is a literal rather than a string resource.
		items.add(new Pair<Integer, String>(R.drawable.ic_share_link, context.getString(R.string.copy_link)));
		items.add(new Pair<Integer, String>(R.drawable.ic_share_mes,  context.getString(R.string.sms)));
		items.add(new Pair<Integer, String>(R.drawable.ic_share_friend, context.getString(R.string.weixin_friends)));
		items.add(new Pair<Integer, String>(R.drawable.ic_share_zone,context.getString(R.string.friends_circle)));
		items.add(new Pair<Integer, String>(R.drawable.ic_share_qq,"QQ"));
		items.add(new Pair<Integer, String>(R.drawable.ic_share_mail,context.getString(R.string.email)));
		items.add(new Pair<Integer, String>(R.drawable.ic_share_sina,context.getString(R.string.sina_wibo)));
        
        return items;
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
		// The id is the position itself, so ids run from 0 to 6.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareMenuViewHolder viewHolder = null;  
        if (convertView == null) {  
        	convertView = LayoutInflater.from(context).inflate(R.layout.zfive_share_menu_item, null);
            viewHolder = new ShareMenuViewHolder();  
            convertView.setTag(viewHolder);  
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.share_menu_img);
            viewHolder.label = (TextView) convertView.findViewById(R.id.share_menu_text);
        } else {  
            viewHolder = (ShareMenuViewHolder) convertView.getTag();  
        }  
        // The icon is applied as the view's background rather than its image source.
        viewHolder.icon.setBackgroundResource(menuItems.get(position).first);
        viewHolder.label.setText(menuItems.get(position).second);
        // Text colour is forced to opaque black on every bind, whatever the layout defines.
        viewHolder.label.setTextColor(0xff000000);
        return convertView;
	}
	
	private final class ShareMenuViewHolder{  
        private ImageView icon;
        private TextView label;
    } 

}
