/*
 * Shows the comments on one document and lets the user post a comment, reply to one, or open a
 * long-press menu through CommentPopup. initView reads the document id and file name from the
 * intent and asks CommentPresenter to load. The presenter answers through the CommentView
 * callbacks, which refill the comments list that CommentAdapter was given and update the empty
 * view and the count in the title. Reply state lives in isReplying and replyTarget: startReply
 * sets it from a row tap or the popup, and onCommentSubmitted clears it, as does a keyboard close
 * on empty input. startReply and the keyboard observer share inputFocused and keyboardWasShown, so
 * a close reported before the keyboard has opened for a reply does not cancel that reply.
 */
package com.lanmeto.anyshare.comment.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.comment.adapter.CommentAdapter;
import com.lanmeto.anyshare.comment.bean.Comment;
import com.lanmeto.anyshare.comment.presenter.CommentPresenter;
import com.lanmeto.anyshare.comment.presenter.CommentView;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.libcommon.widget.XSwipeRefreshListView;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Registered with ARouter; callers pass the docid_comment and filename_comment extras read in
 * initView.
 */
@Route(path = "/comment/CommentActivity")
public class CommentActivity extends BaseActivity implements CommentView, View.OnClickListener {
    private XSwipeRefreshListView listView;
    private ClipEditText inputEditText;
    private ASTextView textCountView;
    private ASTextView fileNameView;
    private View emptyView;
    private ASTextView sendView;
    private View backView;
    private String docId;
    private CommentPresenter commentPresenter;
    private CommentPopup commentPopup;
    private CommentAdapter commentAdapter;
    /**
     * Given to CommentAdapter at construction and afterwards changed only in place, each change
     * followed by notifyDataSetChanged; row positions index straight into it.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * True while the next send is a reply; sendComment then also needs replyTarget, or nothing is
     * sent.
     */
    private boolean isReplying = false;
    private Comment replyTarget;
    /**
     * Follows the open state reported by SoftKeyboardHelper; row taps are ignored while it is true
     * and the input holds text.
     */
    private boolean inputFocused = false;

    /**
     * The field still accepts longer text; past this limit the counter turns app_color and
     * sendComment refuses to send.
     */
    private static final int MAX_TEXT_LENGTH = 300; // 评论内容最大长度

    /**
     * Checks the whole inserted source for characters in the listed surrogate-pair ranges or
     * U+2600 to U+27FF. Returning an empty string drops the entire inserted chunk, not only the
     * matching characters, and null keeps the input unchanged.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (pattern.matcher(source).find()) {
                // 找到匹配项，不允许输入
                return "";
            }
            return null; // 允许输入
        }
    };

    private static InputFilter[] emojiFilters = {emojiFilter};

    private ASTextView titleTopView;
    private View titleTopLayout;
    /**
     * Time of the last title-bar touch that did not count as a double tap.
     */
    private long lastTouchTime;
    private View listContainer;
    /**
     * Becomes true once the keyboard is reported open, and startReply resets it to the current
     * keyboard state; only while it is true does a close on empty input cancel the reply.
     */
    private boolean keyboardWasShown;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        finish();
        overridePreviousTransition();
    }

    /**
     * Uses the window token of BaseActivity's contentView; isActive() with no argument is true
     * when any view is using the input method.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_comment, null);
        listView = view.findViewById(R.id.lv_comment);
        inputEditText = view.findViewById(R.id.et_commment);
        sendView = view.findViewById(R.id.tv_send);
        textCountView = view.findViewById(R.id.tv_text_num);
        fileNameView = view.findViewById(R.id.tv_comment_filename);
        emptyView = view.findViewById(R.id.tv_lv_empty);
        backView = view.findViewById(R.id.iv_back);
        titleTopView = view.findViewById(R.id.tv_comment_title_top);
        titleTopLayout = view.findViewById(R.id.rl_title_top);
        listContainer = view.findViewById(R.id.fl_lv);

        listView.setFooterViewEnable(false);
        inputEditText.requestFocus();
        return view;
    }

    @Override
    public void initView() {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        if (getIntent() != null) {
            docId = getIntent().getStringExtra("docid_comment");
            String filename = getIntent().getStringExtra("filename_comment");

            fileNameView.setText(filename);
        }

        commentPresenter = new CommentPresenter(activityContext, this);
        commentPopup = new CommentPopup(activityContext);
        commentAdapter = new CommentAdapter(comments, activityContext);
        listView.setAdapter(commentAdapter);

        // Runs after the popup and adapter exist, because bindListeners sets the popup's callback.
        bindListeners();
        if (null != commentPresenter && !TextUtils.isEmpty(docId)) {
            commentPresenter.loadComments(docId, false, false);
        }
    }

    private void bindListeners() {
        sendView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Returning true marks the long press as handled, and the popup shows the comment at that
        // position.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                commentPopup.show(view, comments.get(i));

                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // While the keyboard is open with text in the box, a tap on a row is ignored so
                // the draft is not replaced.
                if (inputFocused && !TextUtils.isEmpty(inputEditText.getText().toString())) {
                    return;
                }
                // A tap on another comment by the same commentator as the current target keeps the
                // typed text, while a different commentator clears it. For example, with a draft
                // to A, tapping a second comment by A keeps it, but tapping a comment by B empties
                // the box.
                if (replyTarget != null && replyTarget.commentator.equals(comments.get(i).commentator)) {
                    replyTarget = comments.get(i);
                    startReply(false);
                } else {
                    replyTarget = comments.get(i);
                    startReply(true);
                }
            }
        });

        listView.setOnRefreshAndLoadListener(new XSwipeRefreshListView.OnRefreshAndLoadListener() {
            @Override
            public void onRefresh() {
                // Hidden while refreshing; onCommentsLoaded or showLoadFailed makes it visible
                // again.
                listContainer.setVisibility(View.INVISIBLE);
                commentPresenter.loadComments(docId, true, false);
            }

            @Override
            public void onLoadMore() {
            }
        });

        titleTopLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A second ACTION_DOWN within 1000 ms scrolls to the top and hides the keyboard.
                // lastTouchTime changes only on a first tap, so with taps at 0, 500 and 900 ms the
                // last two both count as double taps. Returning true consumes every touch on the
                // bar.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    long timeDiff = currentTime - lastTouchTime;
                    if (timeDiff < 1000) { // 1000 毫秒内有两次点击
                        listView.scrollToPosition(0);
                        hideKeyboard();
                    } else {
                        lastTouchTime = currentTime;
                    }
                }
                return true;
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendView.setEnabled(!TextUtils.isEmpty(s.toString().trim()));

                // The counter uses the untrimmed length while sendComment checks the trimmed one,
                // so 295 characters plus 10 trailing spaces shows 305/300 in app_color yet is
                // still sent.
                int currentLength = s.toString().length();
                int color = currentLength > MAX_TEXT_LENGTH ? ValuesUtil.getColor(R.color.app_color)
                        : ValuesUtil.getColor(R.color.BLACK_595758);
                textCountView.setTextColor(color);
                textCountView.setText(s.toString().length() + "/" + MAX_TEXT_LENGTH);
            }
        });

        commentPopup.setCallback(new CommentPopup.CommentActionCallback() {
            @Override
            public void onReply(Comment comment) {
                // Same rule as a row tap: the same commentator keeps the draft, another one clears
                // it.
                if (replyTarget != null && replyTarget.commentator.equals(comment.commentator)) {
                    replyTarget = comment;
                    startReply(false);
                } else {
                    replyTarget = comment;
                    startReply(true);
                }
            }

            @Override
            public void onDelete(Comment comment) {
                // The list changes only when the presenter later calls onCommentDeleted.
                commentPresenter.deleteComment(docId, comment.id);
            }

            @Override
            public void onCopy(Comment comment) {
                SystemUtil.setClipboarManagerData(activityContext, comment.comment);
            }
        });

        // A close with an empty input cancels a pending reply and restores the default hint, but
        // only after keyboardWasShown is set; any open sets it.
        SoftKeyboardHelper.observeSoftKeyboard(this, new SoftKeyboardHelper.SoftKeyboardListener() {
            @Override
            public void onKeyboardChanged(int height, boolean open) {
                inputFocused = open;
                if (!open && TextUtils.isEmpty(inputEditText.getText().toString())) {
                    if (keyboardWasShown) {
                        if (replyTarget != null && isReplying) {
                            replyTarget = null;
                            isReplying = false;
                        }
                        inputEditText.setHint(ValuesUtil.getString(R.string.comment_comment_hint));
                    }
                }

                if (open) {
                    keyboardWasShown = true;
                }
            }
        });

        listView.setOnScrollStateChangedListener(new XSwipeRefreshListView.OnScrollStateChangedListener() {
            @Override
            public void Scrolling() {
                // Any scroll hides the keyboard, and an empty reply may then be cancelled by the
                // keyboard observer.
                hideKeyboard();
            }

            @Override
            public void fling() {

            }

            @Override
            public void stopScroll() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.tv_comment_title:
                break;
            case R.id.tv_send://发布评论
                sendComment();
                break;
        }
    }

    /**
     * Sends the trimmed text as a reply to replyTarget.commentatorid or, with a null target id, as
     * a new comment. Text over 300 characters is not sent, and the toast states the excess, so 320
     * characters reports 20. In reply mode with no target, nothing is sent and nothing is shown.
     */
    private void sendComment() {
        String text = inputEditText.getText().toString().trim();
        if (text.length() <= MAX_TEXT_LENGTH) {
            if (isReplying) {
                if (replyTarget != null) {
                    commentPresenter.submitComment(docId, replyTarget.commentatorid, text);
                }
            } else {
                commentPresenter.submitComment(docId, null, text);
            }
        } else {
            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_chractor_more), text.length() - MAX_TEXT_LENGTH));
        }
    }

    @Override
    public void showLoading(int type) {
        String loadingText;
        switch (type) {
            case 0:
                loadingText = ValuesUtil.getString(R.string.loading);
                break;
            case 1:
                loadingText = ValuesUtil.getString(R.string.loading_is_sending);
                break;
            case 2:
                loadingText = ValuesUtil.getString(R.string.loading_to_delete);
                break;
            default:
                loadingText = "";
                break;
        }
        updateLoadingText(loadingText);
        openLoadingDialog();
    }

    /**
     * The caller must set replyTarget first, since its commentator fills the hint.
     * keyboardWasShown copies the current keyboard state, and the input is cleared only when asked
     * and not already empty. If the field is not active in the input method, toggleSoftInput
     * brings the keyboard up; otherwise showSoftInput is called for the field.
     */
    private void startReply(boolean needClearInputEditText) {
        keyboardWasShown = inputFocused;
        isReplying = true;
        if (!TextUtils.isEmpty(inputEditText.getText().toString()) && needClearInputEditText) {
            inputEditText.setText("");
        }
        inputEditText.setHint(String.format(ValuesUtil.getString(R.string.comment_reply_hint), replyTarget.commentator));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive(inputEditText)) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            imm.showSoftInput(inputEditText, 0);
        }
    }

    @Override
    public void onCommentSubmitted() {
        isReplying = false;
        replyTarget = null;
        commentPresenter.loadComments(docId, false, true);
        inputEditText.setText("");
        inputEditText.setHint(ValuesUtil.getString(R.string.comment_comment_hint));
        hideKeyboard();
    }

    @Override
    public void hideLoading() {
        cancelLoadingDialog();
    }

    @Override
    public void showLoadFailed(boolean exit) {
        listContainer.setVisibility(View.VISIBLE);
        listView.onRefreshAndLoadComplete();
        if (CommonUtils.isNullOrEmpty(comments)) {
            emptyView.setVisibility(View.VISIBLE);
            titleTopView.setText(ValuesUtil.getString(R.string.comment_comments));
        } else {
            emptyView.setVisibility(View.GONE);
            titleTopView.setText(ValuesUtil.getString(R.string.comment_comments) + "(" + commentAdapter.getCount() + ")");
        }
        if (exit) {
            finish();
            overridePreviousTransition();
        }
    }

    @Override
    public void onCommentsLoaded(ArrayList<Comment> comments) {
        listContainer.setVisibility(View.VISIBLE);
        this.comments.clear();
        this.comments.addAll(comments);
        commentAdapter.notifyDataSetChanged();
        listView.onRefreshAndLoadComplete();
        if (CommonUtils.isNullOrEmpty(comments)) {
            emptyView.setVisibility(View.VISIBLE);
            titleTopView.setText(ValuesUtil.getString(R.string.comment_comments));
        } else {
            listView.scrollToPosition(0);
            emptyView.setVisibility(View.GONE);
            titleTopView.setText(ValuesUtil.getString(R.string.comment_comments) + "(" + commentAdapter.getCount() + ")");
        }
    }

    @Override
    public void onCommentDeleted(String docId, long commentID) {
        if (!CommonUtils.isNullOrEmpty(comments)) {
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.id == commentID) {
                    comments.remove(comment);
                    break;
                }
            }
        }
        commentAdapter.notifyDataSetChanged();
        titleTopView.setText(ValuesUtil.getString(R.string.comment_comments)
                + (commentAdapter.getCount() > 0 ? "(" + commentAdapter.getCount() + ")" : ""));
        emptyView.setVisibility(commentAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
