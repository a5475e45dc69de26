/*
 * Shows a list of Five_Comment objects as list rows. getView reuses the CommentViewHolder kept in
 * a recycled row's tag, or inflates a new row and builds one. bindView then fills the row's time,
 * title and text from the comment at that position.
 */
package com.lanmeto.anyshare.comment.adapter2;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.comment.bean.Five_Comment;
import com.lanmeto.libcommon.zfive.base.BaseListAdapter;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 评论列表适配器
 */
public class CommentListAdapter extends BaseListAdapter {

    /**
     * Kept by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    private ArrayList<Five_Comment> comments;
    private Context context;

    public CommentListAdapter(ArrayList<Five_Comment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id points to a different comment once the list is
        // reordered or shrinks.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        // A recycled row with no tag is not reused; a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            holder = (CommentViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.zfive_item_ll_comment, null);
            holder = new CommentViewHolder(convertView);
        }
        bindView(holder, position);
        return convertView;
    }

    @Override
    public void bindView(Object holder, int position) {
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        Five_Comment comment = comments.get(position);
        // 评论时间为微秒，转换为毫秒
        commentHolder.timeView.setText(DateUtils.formatDateTime(new Date(comment.time / 1000l)));
        bindCommentText(commentHolder.titleView, comment);
        commentHolder.contentView.setText(comment.comment);
    }

    /**
     * Builds an HTML title with the commentator name in blue, then ":" or, when answerto is
     * non-empty, the reply word and the blue target name. Names are HTML-encoded, so markup typed
     * in a name shows as text when Html.fromHtml parses the title. A null commentator becomes the
     * text "null" through String.valueOf.
     */
    private void bindCommentText(TextView titleView, Five_Comment comment) {
        String str = "";
        if (TextUtils.isEmpty(comment.answerto)) {
            str = "<font color = \"#007FFA\">" + TextUtils.htmlEncode(String.valueOf(comment.commentator))
                    + "</font> :";
        } else {
            str = "<font color = \"#007FFA\">"
                    + TextUtils.htmlEncode(String.valueOf(comment.commentator))
                    + "</font> "
                    + ResourceUtil.getString(R.string.comment_person_reply,
                            context)
                    + " <font color = \"#007FFA\">"
                    + TextUtils.htmlEncode(comment.answerto) + "</font> :";
        }
        titleView.setText(Html.fromHtml(str));
    }

    /**
     * 评论列表项的ViewHolder类
     */
    static class CommentViewHolder {

        public TextView timeView;
        public TextView titleView;
        public TextView contentView;

        /**
         * Looks up the three text views once, so rebinding a reused row needs no further view
         * search.
         */
        public CommentViewHolder(View convertView) {
            titleView = ((TextView) convertView
                    .findViewById(R.id.tv_comment_title));
            timeView = ((TextView) convertView
                    .findViewById(R.id.tv_comment_time));
            contentView = ((TextView) convertView
                    .findViewById(R.id.tv_comment_text));
        }
    }
}
