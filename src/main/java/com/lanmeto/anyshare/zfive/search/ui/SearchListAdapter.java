/*
 * Adapts a list of search hits for a ListView. Each row shows the file name, the first content
 * snippet and a file-type icon, and views are reused through a holder kept in the view's tag. The
 * constructor keeps a reference to the caller's list rather than a copy, so the caller's edits to
 * it appear once the adapter is notified.
 */
package com.lanmeto.anyshare.zfive.search.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_HighlightTextView;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult.HighlightInfo;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult.SearchDocInfo;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
    private List<SearchDocInfo> results;
    private Context context;

    public SearchListAdapter(Context ctx, List<SearchDocInfo> results) {
        this.context = ctx;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SearchDocInfo getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder holder;
        // A recycled view without a holder tag is inflated afresh, as if no view had been passed
        // in.
        if (view == null || view.getTag() == null) {
            view = View.inflate(context, R.layout.zfive_item_search_listview, null);
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        //绑定数据
        String fileName = "";
        String fileContent = "";
        SearchDocInfo searchItem = getItem(position);
        HighlightInfo mHighlightingInfo = searchItem.mHighlightingInfo;

        List<String> baseNames = mHighlightingInfo.baseNames;
        List<String> contents = mHighlightingInfo.contents;
        // Only the first highlighted name and the first snippet are used; a null or empty list
        // leaves the empty-string default.
        if (null != baseNames && !baseNames.isEmpty()) {
            fileName = baseNames.get(0).trim();
        }
        if (null != contents && !contents.isEmpty()) {
            fileContent = contents.get(0).trim();
        }
        // The extension is always appended: highlighted base name " report " with extension ".pdf"
        // reads "report.pdf", and with no highlighted name the row shows mBaseName plus the
        // extension.
        holder.tvFileName.setText(TextUtils.isEmpty(fileName) ? searchItem.mBaseName + searchItem.mExtention : fileName + searchItem.mExtention);

        if (!TextUtils.isEmpty(fileContent)) {
            // The <em> markers around matched terms are stripped, so the snippet shows as plain
            // text.
            fileContent = fileContent.replaceAll("<em>", "");
            fileContent = fileContent.replaceAll("</em>", "");
        }
        holder.tvFileContent.setText(fileContent);

        // A size of -1 marks the entry as a directory when the icon is chosen, and Glide loads the
        // resulting resource id into the icon view.
        int fileTypeImageID = FileCacheManager.getFileIconResId(
                searchItem.mBaseName + searchItem.mExtention,
                searchItem.mSize == -1);
        Glide.with(context).load(Integer.valueOf(fileTypeImageID)).into(holder.ivIcon);

        return view;
    }
    static class ItemViewHolder {
        public ImageView ivIcon;

        public ImageView ivDownloaded;

        public Five_HighlightTextView tvFileName;

        public Five_HighlightTextView tvFileContent;

        public ItemViewHolder(View view) {
            ivIcon = view.findViewById(R.id.iv_icon);
            ivDownloaded = view.findViewById(R.id.iv_downloaded);
            tvFileName = view.findViewById(R.id.tv_file_name);
            tvFileContent = view.findViewById(R.id.tv_file_content);
        }
    }
}
