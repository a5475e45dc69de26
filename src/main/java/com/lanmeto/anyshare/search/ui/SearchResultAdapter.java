/*
 * Adapter for a plain list of search hits: each row shows a file name, a content snippet and a
 * file-type icon. getView reuses a recycled row when it carries an ItemViewHolder in its tag, and
 * inflates a new row otherwise. Each row is then filled from the SearchDocInfo at that position.
 * The result list is kept as passed, with no copy, so the caller's later changes to it are what
 * getCount and getItem see.
 */
package com.lanmeto.anyshare.search.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.bean.search.SearchResult;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.widget.HighlightTextView;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored by reference and read directly by getCount and getItem, so it must not be null.
     */
    private List<SearchResult.SearchDocInfo> results;

    public SearchResultAdapter(Context context, List<SearchResult.SearchDocInfo> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SearchResult.SearchDocInfo getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        // A recycled view with no holder in its tag is treated like a missing one and re-inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_search_listview, null);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        SearchResult.SearchDocInfo item = getItem(position);

        String name = null, content = null;
        // The Highlighting object is dereferenced with no check, so every item must carry one;
        // only its two lists may be null or empty.
        SearchResult.Highlighting highlightingInfo = item.mHighlightingInfo;
        List<String> nameHighlighting = highlightingInfo.baseNameHighlights;
        List<String> contentHighlighting = highlightingInfo.contentHighlights;
        // Only the first snippet is used, and it is trimmed.
        if (nameHighlighting != null && !nameHighlighting.isEmpty()) {
            name = nameHighlighting.get(0);
            name = name.trim();
        }
        if (contentHighlighting != null && !contentHighlighting.isEmpty()) {
            content = contentHighlighting.get(0);
            content = content.trim();
        }

        // An empty or missing snippet falls back to the plain base name, e.g. base "report" plus
        // extension ".pdf" gives "report.pdf".
        viewHolder.nameView.setText((TextUtils.isEmpty(name) ? item.mBaseName : name) + item.mExtention);
        if (TextUtils.isEmpty(content)) {
            content = "";
        } else {
            // Only the content loses its em markers, e.g. "a <em>key</em> b" becomes "a key b";
            // the name is set with its snippet text unchanged.
            content = content.replaceAll("<em>", "");
            content = content.replaceAll("</em>", "");
        }
        viewHolder.contentView.setText(content);

        // A size of -1 is passed as the second flag for choosing the icon; the same test marks a
        // directory in the expandable adapter.
        int fileDrawable = SdcardFileUtil.getFileDrawable(item.mBaseName + item.mExtention, item.mSize == -1);
        Glide.with(context).load(fileDrawable).into(viewHolder.iconView);
        return convertView;
    }


    /**
     * 列表项视图持有者
     */
    static class ItemViewHolder {
        public ImageView iconView;
        public ImageView downloadedView;
        public HighlightTextView nameView;
        public HighlightTextView contentView;

        public ItemViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            downloadedView = (ImageView) convertView.findViewById(R.id.iv_downloaded);
            nameView = (HighlightTextView) convertView.findViewById(R.id.tv_file_name);
            contentView = (HighlightTextView) convertView.findViewById(R.id.tv_file_content);
        }
    }
}
