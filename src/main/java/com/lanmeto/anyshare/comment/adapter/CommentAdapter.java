/*
 * Binds a list of Comment objects to rows built from item_ll_comment. getView reuses or inflates a
 * row, wraps it in a ViewHolder and passes it to bindItem, which fills the time, a colored author
 * line and the comment text. The list given to the constructor is held by reference, so getCount
 * and getItem always read from that same list.
 */
package com.lanmeto.anyshare.comment.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.comment.bean.Comment;
import com.lanmeto.libcommon.base.BaseListAdapter;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;

import java.util.ArrayList;
import java.util.Date;

public class CommentAdapter extends BaseListAdapter {

    private ArrayList<Comment> comments;
    private Context context;

    public CommentAdapter(ArrayList<Comment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public void bindItem(Object holder, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;
        Comment comment = comments.get(position);
        // Date takes milliseconds, so the stored time is divided by 1000; for example
        // 1,600,000,000,000,000 becomes 1,600,000,000,000 ms.
        Date date = new Date(comment.time / 1000L);
        itemHolder.time.setText(TimeUtil.getStandardTime(date));
        setCommentatorText(itemHolder.title, comment);
        itemHolder.text.setText(comment.comment);
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row, not the comment in it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A passed-in view is reused only when it carries a ViewHolder tag; otherwise a new row is
        // inflated and a new holder looks up its three TextViews.
        if (view == null || view.getTag() == null) {
            view = View.inflate(context, R.layout.item_ll_comment, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindItem(holder, i);
        return view;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    private void setCommentatorText(TextView tv, Comment comment) {
        //评论人 回复 被评论人
        String commentator;
        // Names are HTML-escaped before they go into the markup, so a name such as a<b> is shown
        // literally rather than parsed; String.valueOf turns a null commentator into the text
        // null.
        if (TextUtils.isEmpty(comment.answerto)) {
            commentator = "<font color = \"#007FFA\">" + TextUtils.htmlEncode(String.valueOf(comment.commentator)) + "</font>" + " :";
        } else {
            commentator = "<font color = \"#007FFA\">" + TextUtils.htmlEncode(String.valueOf(comment.commentator)) + "</font> "
                    + ValuesUtil.getString(R.string.comment_person_reply)
                    + " <font color = \"#007FFA\">" + TextUtils.htmlEncode(comment.answerto) + "</font>" + " :";
        }
        tv.setText(Html.fromHtml(commentator));
    }

    static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView text;

        public ViewHolder(View itemView) {
            title = itemView.findViewById(R.id.tv_comment_title);
            time = itemView.findViewById(R.id.tv_comment_time);
            text = itemView.findViewById(R.id.tv_comment_text);
        }
    }
}
