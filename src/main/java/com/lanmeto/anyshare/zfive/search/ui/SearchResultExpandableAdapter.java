/*
 * Adapts search hits for an ExpandableListView, where each group row is one hit and child rows are
 * Five_GroupLayout views. getGroupView binds the name and snippet the same way the plain list
 * adapter does and shows a file-type icon. It then asks ImageUtils for a thumbnail, using a
 * FileCacheManager and a FileClient that are created on the first group bind and reused
 * afterwards. Taps on a row's right arrow go to the ItemClickListener, and taps inside a child
 * layout go to the ChildClickListener; the owner sets both after construction. getChildrenCount
 * returns 0 for every group.
 */
package com.lanmeto.anyshare.zfive.search.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_HighlightTextView;
import com.lanmeto.anyshare.zfive.file.ui.BaseFileExpandableAdapter;
import com.lanmeto.anyshare.zfive.file.ui.Five_GroupLayout;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult.HighlightInfo;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult.SearchDocInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import java.util.List;

public class SearchResultExpandableAdapter extends BaseFileExpandableAdapter {
    private List<SearchDocInfo> searchResults;
    private Context context;
    /**
     * getChildView's click callback calls this listener directly with no null check, so it must be
     * set before any child is clicked.
     */
    public ChildClickListener childClickListener; // 成员变量，保存监听器

    /**
     * Receives the group position and the hit when a row's right arrow is tapped; it is called
     * with no null check, so it must be set before rows are tapped.
     */
    private ItemClickListener itemClickListener;

    /**
     * When true, the next child view bound plays its slide-in animation and the flag is cleared,
     * so each setting gives one animation.
     */
    private boolean needsFirstBind = false;
    /**
     * Created lazily in getGroupView and then shared by every group row for thumbnail loading.
     */
    private FileClient thumbnailClient;
    private FileCacheManager fileCacheManager;

    // 点击回调接口
    public interface ItemClickListener {
        void onItemClick(int position, SearchDocInfo item);
    }

    // ------------ 构造 & 接口设置 ------------
    public SearchResultExpandableAdapter(Context ctx,
                                         List<SearchDocInfo> results) {
        this.context = ctx;
        this.searchResults = results;

    }

    /**
     * 设置监听器
     * @param listener 子项点击监听器
     */
    public void setChildClickListener(ChildClickListener listener) {
        this.childClickListener = listener;
    }

    /**
     * 设置监听器
     * @param listener 条目点击监听器
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // ------------ Group 级数据 ------------
    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for an empty list or for a position at or past the end, instead of
        // throwing.
        return (!ListUtils2.isEmpty(searchResults) && groupPosition < searchResults.size())
                ? searchResults.get(groupPosition)
                : null;
    }

    @Override
    public long getGroupId(int groupPosition) { return groupPosition; }

    @Override
    public int getGroupCount() { return searchResults.size(); }

    @Override
    public View getGroupView(final int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {
        final SearchDocInfo currentResult = searchResults.get(groupPosition);
        final GroupViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.zfive_item_search_listview, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        //绑定数据
        SearchDocInfo searchItem = (SearchDocInfo) getSearchItem(groupPosition);
        String fileName = "";
        String fileContent = "";

        HighlightInfo mHighlightingInfo = searchItem.mHighlightingInfo;

        List<String> baseNames = mHighlightingInfo.baseNames;
        List<String> contents = mHighlightingInfo.contents;
        // Name and snippet use only the first highlighted entry and fall back to the empty string.
        // For example, baseNames ["  plan "] with extension ".xlsx" shows "plan.xlsx"; without a
        // highlighted name, mBaseName plus the extension is shown.
        if (null != baseNames && !baseNames.isEmpty()) {
            fileName = baseNames.get(0).trim();
        }
        if (null != contents && !contents.isEmpty()) {
            fileContent = contents.get(0).trim();
        }
        holder.tvFileName.setText(TextUtils.isEmpty(fileName) ? searchItem.mBaseName + searchItem.mExtention : fileName + searchItem.mExtention);

        if (!TextUtils.isEmpty(fileContent)) {
            // The <em> markers from the search highlighting are removed, so the snippet is plain
            // text.
            fileContent = fileContent.replaceAll("<em>", "");
            fileContent = fileContent.replaceAll("</em>", "");
        }
        holder.tvFileContent.setText(fileContent);

        int fileTypeImageID = com.lanmeto.libcommon.zfive.util.FileCacheManager.getFileIconResId(
                searchItem.mBaseName + searchItem.mExtention,
                searchItem.mSize == -1);
        // A new listener is set on every bind, so after recycling the callback reports this row's
        // current position and hit.
        holder.rlRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(groupPosition, searchResults.get(groupPosition));
            }
        });

        // A Five_ANObjectItem is built from the hit because the thumbnail path lookup and the
        // loader work on that type; a size of -1 marks it as a directory.
        Five_ANObjectItem item = new Five_ANObjectItem();
        item.docid = currentResult.mDocid;
        item.docname = currentResult.mBaseName + currentResult.mExtention;
        item.display = item.docname;
        item.mIsDirectory = (currentResult.mSize == -1) ? true : false;

        // The type icon is shown first and stays in place if no thumbnail arrives, since
        // getFailure does nothing.
        holder.ivIcon.setImageResource(fileTypeImageID);

        if(fileCacheManager == null){
            fileCacheManager = new FileCacheManager(context);
        }
        // The client is built once from the stored user id, token, domain and "efast" port
        // preference, so later changes to those preferences do not reach it while this adapter
        // lives.
        if(thumbnailClient ==null){
            thumbnailClient = new FileClient(context,
                    AppPreferences.getUserId(context),
                    AppPreferences.getTokenId(context),
                    AppPreferences.getDomain(context),
                    AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        }
        String thumbnailPath = fileCacheManager.getAbsoluteThumbnailPath(item);
        // The thumbnail path is stored as the icon's tag, so the asynchronous callback can tell
        // whether this view still shows the same item.
        holder.ivIcon.setTag(thumbnailPath);
        final String path = thumbnailPath;
        final GroupViewHolder finalHolder = holder;
        ImageUtils.loadThumbnail(context, thumbnailClient, item, path, 50, 150, 150, new ImageUtils.ThumbnailCallback() {
            @Override
            public void getSuccess(Bitmap thumbnail) {
                try{
                    // If the row was recycled for another item in the meantime, its tag holds a
                    // different path and the bitmap is dropped; a null bitmap also leaves the type
                    // icon in place.
                    if(path.equals(finalHolder.ivIcon.getTag())){
                        if(thumbnail != null){
                            finalHolder.ivIcon.setImageBitmap(thumbnail);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void getFailure() {

            }
        });




        return convertView;
    }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }

    @Override
    public void bindView(Object item, int position) {

    }

    // ------------ Child 级数据 ------------
    @Override
    public int getChildrenCount(int groupPosition) { return 0; }

    @Override
    public Object getChild(int groupPosition, int childPosition) { return null; }

    @Override
    public long getChildId(int groupPosition, int childPosition) { return childPosition; }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {

        if (convertView == null) { // 首次使用才创建
            convertView = new Five_GroupLayout(context);
        }
        Five_GroupLayout itemLayout = (Five_GroupLayout) convertView;
        // The child items inside the layout are hidden on every bind.
        itemLayout.setChildrenVisible(false);
        if (needsFirstBind) {
            itemLayout.playSlideInAnimation(context);

            needsFirstBind = false; // 复位状态
        }
        // 每次都重新注册点击回调
        itemLayout.setClickListener(position -> {
            childClickListener.onChildClick(groupPosition, position);
        });

        return convertView;
    }

    /**
     * These aliases return exactly what getGroup and getGroupCount return.
     */
    public Object getSearchItem(int position) { return getGroup(position); }

    public int getSearchCount() { return getGroupCount(); }

    // ------------ 回调接口 ------------
    public interface ChildClickListener {
        void onChildClick(int groupPos, int childPos);
    }

    // ------------ Group 视图 Holder ------------
    static class GroupViewHolder {
        public ImageView ivIcon;

        public ImageView ivDownloaded;

        public Five_HighlightTextView tvFileName;

        public Five_HighlightTextView tvFileContent;

        public ImageView ivRightArrow;

        public View rlRightArrow;

        public GroupViewHolder(View view) {
            ivIcon = view.findViewById(R.id.iv_icon);
            ivDownloaded = view.findViewById(R.id.iv_downloaded);
            tvFileName = view.findViewById(R.id.tv_file_name);
            tvFileContent = view.findViewById(R.id.tv_file_content);
            ivRightArrow = view.findViewById(R.id.iv_right_arrow);
            rlRightArrow = view.findViewById(R.id.rl_right_arrow);
        }
    }
}
