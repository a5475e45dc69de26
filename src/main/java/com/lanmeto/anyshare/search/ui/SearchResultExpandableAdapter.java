/*
 * Expandable-list adapter for search hits that uses only group rows, since every group reports
 * zero children. bindViewHolder fills each row with a name and a snippet, a "source" line for
 * collected items, a FlowLayout of tag chips, an expand toggle and an icon. It then starts an
 * asynchronous thumbnail fetch that replaces the icon. Two pieces of state steer the layout: the
 * adapter-wide limitMode chooses between the content snippet and the tag container, and each
 * item's own limit flag sets how the chips are drawn. Clicks on the arrow and on the tag toggle go
 * to the GroupActionListener, which must be set before any row is clicked.
 */
package com.lanmeto.anyshare.search.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.FlowLayout;
import com.lanmeto.anyshare.file.ui.TaggedExpandableAdapter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.search.SearchResult;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.HighlightTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;

import java.util.ArrayList;
import java.util.List;

public class SearchResultExpandableAdapter extends TaggedExpandableAdapter {
    private Context context;
    private List<SearchResult.SearchDocInfo> results;
    /**
     * When true, rows hide the content snippet and show the tag container; it is read only during
     * binding.
     */
    private boolean limitMode;
    /**
     * Used inside both click handlers without a null check.
     */
    private GroupActionListener listener;


    public SearchResultExpandableAdapter(Context context, List<SearchResult.SearchDocInfo> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An empty or null list, or a position past the end, yields null instead of an exception.
        if (CommonUtils.isNullOrEmpty(results) || groupPosition >= results.size()) {
            return null;
        }
        return results.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Unlike getGroup, this reads the size directly, so results must not be null.
        return results.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_search_listview, null);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Filling the row is left to bindViewHolder, the TaggedExpandableAdapter hook, so any
        // caller of that hook binds rows the same way.
        bindViewHolder(viewHolder, position);
        return convertView;
    }

    /**
     * Rows already on screen keep their old visibility until they are bound again.
     */
    public void setLimitMode(boolean isViewTags) {
        this.limitMode = isViewTags;
    }

    @Override
    public void bindViewHolder(Object val, final int position) {
        final GroupViewHolder viewHolder = (GroupViewHolder) val;
        SearchResult.SearchDocInfo item = (SearchResult.SearchDocInfo) getGroupItem(position);
        // This is the same element as item, fetched directly; the click handlers and the tag code
        // use this reference.
        final SearchResult.SearchDocInfo info = results.get(position);
        String name = null, content = null;
        SearchResult.Highlighting highlighting = item.mHighlightingInfo;
        List<String> nameHighlights = highlighting.baseNameHighlights;
        List<String> contentHighlights = highlighting.contentHighlights;
        if (nameHighlights != null && !nameHighlights.isEmpty()) {
            name = nameHighlights.get(0);
            name = name.trim();
        }
        if (contentHighlights != null && !contentHighlights.isEmpty()) {
            content = contentHighlights.get(0);
            content = content.trim();
        }


        viewHolder.nameView.setText((TextUtils.isEmpty(name) ? item.mBaseName : name) + item.mExtention);
        if (TextUtils.isEmpty(content)) {
            content = "";
        } else {
            content = content.replaceAll("<em>", "");
            content = content.replaceAll("</em>", "");
        }

        viewHolder.contentView.setText(content);
        // In limitMode the snippet is always hidden; otherwise it is hidden only when the stripped
        // content is empty.
        viewHolder.contentView.setVisibility(limitMode ? View.GONE : "".equals(content) ? View.GONE : View.VISIBLE);


        String source;
        // A collected item names itself. Otherwise the last segment of its parent path is used,
        // e.g. "/a/b/c" gives "c"; a path with no slash gives the whole string, because
        // lastIndexOf returns -1.
        if (item.collected) {
            source = item.mBaseName + item.mExtention;
        } else {
            String originalFolder = item.mParentPath;
            source = originalFolder.substring(originalFolder.lastIndexOf("/") + 1, originalFolder.length());
        }
        // For example, a favorites label "F" and source "c" become the source prefix followed by
        // "F>c".
        source = buildSourcePath(ValuesUtil.getString(R.string.search_source_favorites), source);
        viewHolder.sourceView.setText(source);
        // The source line appears only when the item or its parent folder is collected.
        viewHolder.sourceView.setVisibility(item.collected || item.parentPathCollected ? View.VISIBLE : View.GONE);

        // 设置标签
        viewHolder.tagsContainer.setVisibility(limitMode ? View.VISIBLE : View.GONE);

        int fileDrawable = SdcardFileUtil.getFileDrawable(item.mBaseName + item.mExtention, item.mSize == -1);

        // New listeners are attached on every bind, and each one captures this row's current
        // position.
        viewHolder.arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, results.get(position));

            }
        });
        viewHolder.tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the data item itself, so the state stays with the item
                // and not with the recycled view; the listener is told afterwards.
                info.limit = !info.limit;
                listener.onToggleLimit(position);
            }
        });
        setExpandIcon(info.limit, viewHolder.tagView);
        // The reused FlowLayout's current child count is passed so existing chips can be kept
        // where possible; mTags must not be null.
        updateTagViews(viewHolder.tagsLayout.getChildCount(), info.mTags.size(), info.mTags, viewHolder.tagsLayout, info.limit);
        // This item is built only to key and request the thumbnail; doctype and otag keep their
        // default values.
        ANObjectItem anObjectItem = new ANObjectItem();
        anObjectItem.docid = info.mDocid;
        anObjectItem.docname = info.mBaseName + info.mExtention;
        anObjectItem.display = anObjectItem.docname;
        anObjectItem.mIsDirectory = info.mSize == -1;

        //文件显示小图标
        viewHolder.iconView.setImageResource(fileDrawable);
        //文件显示大图标
        final String thumbnailTag = ThumbnailCache.getInstance().buildPath(anObjectItem.docid, anObjectItem.doctype, anObjectItem.display, anObjectItem.otag);
        // The tag records which item the view now shows; the callback compares against it.
        viewHolder.iconView.setTag(thumbnailTag);
        // The fetch is asynchronous, so its callback may run after the view has been rebound; a
        // null bitmap or a failure leaves the type icon in place.
        PublicStaticMethod.getThumbnailBitmap(context, anObjectItem, thumbnailTag, 50, 150, 150, new PublicStaticMethod.IGetThumbnailBitmapCallBack() {
            @Override
            public void getSuccess(Bitmap bitmap) {
                try {
                    if (thumbnailTag.equals(viewHolder.iconView.getTag())) {//防止复用的视图显示其他条目的缩略图
                        if (bitmap != null) {
                            viewHolder.iconView.setImageBitmap(bitmap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getFailure() {

            }
        });
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With zero children, groups never expand into child rows.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Alias of getGroup used by bindViewHolder; it returns null in the same cases.
     */
    public Object getGroupItem(int groupPosition) {
        return getGroup(groupPosition);
    }

    public int getGroupSize() {
        return getGroupCount();
    }

    /**
     * In limit mode every chip is rebuilt. Otherwise the existing chips are reconciled: with the
     * same count each is re-texted, with more tags the old chips are re-texted and the extra ones
     * appended, and with fewer tags the tail is removed and the rest re-texted. Existing children
     * must be ASTextView because of the casts, and newChildCount must not exceed the list size.
     */
    private void updateTagViews(int currentChildCount, int newChildCount, ArrayList<String> newTagList, FlowLayout flowLayout, boolean limit) {
        flowLayout.setLimitLine(limit);
        if (limit) {
            // Limit mode clears and rebuilds the layout on every bind, with no reuse.
            flowLayout.removeAllViews();
            for (int i = 0; i < newChildCount; i++) {
                ASTextView aSTextView = new ASTextView(context);
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so these spacings do not scale with screen density.
                marginLayoutParams.setMargins(10, 10, 10, 20);
                aSTextView.setLayoutParams(marginLayoutParams);
                aSTextView.setGravity(Gravity.CENTER);
                aSTextView.setTextColor(ValuesUtil.getColor(R.color.black_333333));
                aSTextView.setBackgroundResource(R.drawable.shape_btn_bord_bg);
                aSTextView.setText(newTagList.get(i));
                flowLayout.addView(aSTextView);
            }
            return;
        }
        if (currentChildCount == newChildCount) {
            // 设置
            for (int i = 0; i < currentChildCount; i++) {
                ASTextView child = (ASTextView) flowLayout.getChildAt(i);
                child.setText(newTagList.get(i));
            }
        } else if (currentChildCount < newChildCount) {
            // 修改已存在的child
            for (int i = 0; i < currentChildCount; i++) {
                ASTextView child = (ASTextView) flowLayout.getChildAt(i);
                child.setText(newTagList.get(i));
            }
            // 新增child
            for (int i = currentChildCount; i < newChildCount; i++) {
                ASTextView aSTextView = new ASTextView(context);
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                marginLayoutParams.setMargins(10, 10, 10, 20);
                aSTextView.setLayoutParams(marginLayoutParams);
                aSTextView.setGravity(Gravity.CENTER);
                aSTextView.setTextColor(ValuesUtil.getColor(R.color.black_333333));
                aSTextView.setBackgroundResource(R.drawable.shape_btn_bord_bg);
                aSTextView.setText(newTagList.get(i));
                // Index i equals the current child count at that moment, so this appends in order.
                flowLayout.addView(aSTextView, i);
            }
        } else {
            // 移除多余的child
            flowLayout.removeViews(newChildCount, currentChildCount - newChildCount);
            // 给剩下的child设置文字
            for (int i = 0; i < newChildCount; i++) {
                ASTextView child = (ASTextView) flowLayout.getChildAt(i);
                child.setText(newTagList.get(i));
            }
        }

    }

    private void setExpandIcon(boolean limit, ASTextView mTags) {
        Drawable drawable = ValuesUtil.getDrawableId(limit ? R.drawable.icon_entry_default
                : R.drawable.icon_entry_expand);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // applied first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTags.setCompoundDrawables(drawable, null, null, null);
    }

    public void setListener(GroupActionListener listener) {
        this.listener = listener;
    }

    public interface GroupActionListener {
        void onToggleLimit(int position);

        void onItemClick(int position, SearchResult.SearchDocInfo info);
    }

    /**
     * 列表项视图持有者
     */
    static class GroupViewHolder {
        public ImageView iconView;
        public ImageView downloadedView;
        public HighlightTextView nameView;
        public HighlightTextView contentView;
        public ASTextView sourceView;

        public ImageView arrowView;
        public View arrowLayout;

        public FlowLayout tagsLayout;

        public View tagsContainer;
        private ASTextView tagView;

        public GroupViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            downloadedView = (ImageView) convertView.findViewById(R.id.iv_downloaded);
            nameView = (HighlightTextView) convertView.findViewById(R.id.tv_file_name);
            contentView = (HighlightTextView) convertView.findViewById(R.id.tv_file_content);
            sourceView = (ASTextView) convertView.findViewById(R.id.tv_file_source);
            arrowView = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
            arrowLayout = convertView.findViewById(R.id.rl_right_arrow);
            tagsLayout = (FlowLayout) convertView.findViewById(R.id.fl_tags);
            tagsContainer = convertView.findViewById(R.id.ll_tags);
            tagView = (ASTextView) convertView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Joins the names with ">" after the source prefix string. The last name gets no separator,
     * and at least one name is required, or names.length - 1 indexes -1.
     */
    private String buildSourcePath(String... names) {
        StringBuilder builder = new StringBuilder(ValuesUtil.getString(R.string.search_file_source));
        for (int i = 0; i < names.length - 1; i++) {
            builder.append(names[i]);
            builder.append(">");
        }
        builder.append(names[names.length - 1]);
        return builder.toString();
    }
}
