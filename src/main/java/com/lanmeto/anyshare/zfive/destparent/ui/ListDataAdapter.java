/*
 * Feeds a plain list of Five_ANObjectItem into a ListView, one row per item, reusing tagged
 * holders. Rows are filled only for directories, marked by size -1. Any other item keeps its row
 * but hides its content, so files take a slot without showing. Directories show the name, a faded
 * gray icon when already chosen, and icon_grwd for top-level userdoc and sharedoc entries.
 */
package com.lanmeto.anyshare.zfive.destparent.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.zfive.base.BaseListAdapter;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.List;

public class ListDataAdapter extends BaseListAdapter {

    private Context context;
    private List<Five_ANObjectItem> items = null;
    public ListDataAdapter(Context context, List<Five_ANObjectItem> items){
        this.context = context;
        this.items = items;
    }

    /**
     * Only replaces the list reference; the list is not redrawn here.
     */
    public void setItems(List<Five_ANObjectItem> items){
        this.items = items;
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
        // IDs are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder = null;
        // Views without a holder tag are re-inflated, so the cast below only sees views tagged
        // here.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.zfive_item_destparent_listview, null);
            holder = new FileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }


    @Override
    public void bindView(Object holder, int position) {
        Five_ANObjectItem item = items.get(position);
        //只显示目录
        if(item.size == -1) {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            // Set to VISIBLE each time because a recycled row may come from a non-directory item
            // whose content was hidden.
            fileViewHolder.content.setVisibility(View.VISIBLE);
            fileViewHolder.fileName.setText(item.docname);
            // Default folder icon, replaced by the gray icon for chosen entries or by icon_grwd
            // for top-level userdoc and sharedoc entries.
            fileViewHolder.icon.setImageResource(R.drawable.directory_normal);
            if (item.ischooseDirectoryState) {
                fileViewHolder.fileName.setTextColor(0x66333333);
                fileViewHolder.icon.setImageResource(R.drawable.directory_normal_gray);
            }else {
                fileViewHolder.fileName.setTextColor(0xff333333);
                // Top-level means mParentPath "root"; other folders, including top-level ones of
                // other doctypes, keep directory_normal.
                if (("userdoc".equals(item.doctype) || "sharedoc".equals(item.doctype)) && "root".equals(item.mParentPath)) {
                    fileViewHolder.icon.setImageResource(R.drawable.icon_grwd);
                } else {
                    fileViewHolder.icon.setImageResource(R.drawable.directory_normal);
                }
            }
        }else{
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            fileViewHolder.content.setVisibility(View.GONE);
        }
    }



    // ViewHolder
    static class FileViewHolder {
        public ImageView icon;
        public Five_ASTextView fileName;
        public ImageView arrowIcon;
        public LinearLayout content;

        public FileViewHolder(View source) {
            icon = source.findViewById(R.id.iv_icon);
            fileName = source.findViewById(R.id.tv_file_name);
            arrowIcon = source.findViewById(R.id.iv_right_arrow);
            content = source.findViewById(R.id.ll_content);
        }
    }
}
