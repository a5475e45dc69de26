/*
 * Adapts a flat list of items to list rows. Each item with size -1 shows its name and a folder or
 * type icon, and every other row has its content hidden. getView reuses rows through an
 * ItemViewHolder tag and fills them through bindItem, which reads the item at the same position.
 */
package com.lanmeto.anyshare.destparent.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.PositionAwareAdapter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.widget.ASTextView;

import java.util.List;

public class DestParentListAdapter extends PositionAwareAdapter {

    private Context context;
    /**
     * Must be non-null before the list queries the adapter, since getCount reads its size.
     */
    private List<ANObjectItem> items=null;

    public DestParentListAdapter(Context context, List<ANObjectItem> items) {
        this.context = context;
        this.items=items;
    }

    /**
     * 设置适配器的数据
     * @param aNObjectItems
     */
    public void setItems(List<ANObjectItem> aNObjectItems){
        // Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
        // show the new items.
        items=aNObjectItems;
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
        ItemViewHolder viewHolder = null;

        if (convertView != null &&
                convertView.getTag() != null) {
            viewHolder = (ItemViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context,R.layout.item_destparent_listview,null);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        bindItem(viewHolder, position);
        return convertView;
    }

    @Override
    public void bindItem(Object holder, int position) {

        ANObjectItem aItem = items.get(position);
        ItemViewHolder viewHolder = (DestParentListAdapter.ItemViewHolder) holder;

        // Only size -1 rows are filled in. Any other size hides ll_content, which leaves the row
        // in place but empty.
        if (aItem.size == -1) {
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.name.setText(aItem.docname);
            viewHolder.icon.setImageResource(R.drawable.directory_normal);
            // Chosen items are drawn with the lower-alpha text color and the gray folder,
            // replacing the default icon set just above.
            if(aItem.ischooseDirectoryState){
                viewHolder.name.setTextColor(0x66333333);
                viewHolder.icon.setImageResource(R.drawable.directory_normal_gray);
            }else{
                viewHolder.name.setTextColor(0xFF333333);
                // Example: a userdoc or sharedoc whose parent path is root gets icon_grwd. A
                // groupdoc at root, or any item below root, gets the plain folder.
                viewHolder.icon.setImageResource(("userdoc".equals(aItem.doctype) || "sharedoc".equals(aItem.doctype)) && "root".equals(aItem.mParentPath) ? R.drawable.icon_grwd : R.drawable.directory_normal);

            }
        } else {
            viewHolder.content.setVisibility(View.GONE);
        }
    }

    static class ItemViewHolder {
        public ImageView icon;
        public ASTextView name;
        public ImageView arrow;
        public LinearLayout content;

        /**
         * Looks up the row's views once, so recycled rows skip the findViewById calls.
         */
        public ItemViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            name = (ASTextView) convertView.findViewById(R.id.tv_file_name);
            arrow = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
            content = (LinearLayout) convertView.findViewById(R.id.ll_content);
        }
    }

}
