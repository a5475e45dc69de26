/*
 * Displays the comments for one document, identified by the "docid_comment" intent extra, and lets
 * the user post a new comment or reply to one. CommentPresenter does loading, sending and deleting
 * and reports back through the CommentView callbacks, which refill the comments list shown by the
 * adapter and update the title count and empty view. isReplying and selectedComment decide whether
 * a send is a reply, and SoftKeyboardHelper events leave reply mode when the keyboard closes over
 * empty input. initView uses views found in createContentView, so that must run first.
 */
package com.lanmeto.anyshare.zfive.comment.ui;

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

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.comment.adapter2.CommentListAdapter;
import com.lanmeto.anyshare.comment.presenter2.CommentPresenter;
import com.lanmeto.anyshare.comment.presenter2.CommentView;
import com.lanmeto.anyshare.zfive.comment.bean.Five_Comment;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_ClipEditText;
import com.lanmeto.anyshare.zfive.customview.listview.Five_XSwipeRefreshListView;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Five_CommentActivity extends BaseActivity implements CommentView, View.OnClickListener {

    // Rejects input that contains emoji or symbol characters
    private static InputFilter emojiFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The filter scans the whole source; on any match it returns an empty string so the
            // entire inserted chunk is dropped, otherwise null keeps the input as typed.
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };
    private static InputFilter[] emojiFilters = {emojiFilter};

    private Five_XSwipeRefreshListView commentList;
    private Five_ClipEditText inputEditText;
    private Five_ASTextView sendButton;
    private Five_ASTextView textCountView;
    private Five_ASTextView fileNameView;
    private View emptyView;
    private View backButton;
    private Five_ASTextView titleView;
    private View titleBar;

    private CommentPresenter presenter;
    private CommentListAdapter commentAdapter;

    private String docId;
    private ArrayList<Five_Comment> comments = new ArrayList<>();
    private CommentMenu commentMenu;

    /**
     * When true, a send goes to selectedComment as a reply; startReply sets it, and onCommentSent
     * or a keyboard close over empty input clears it.
     */
    private boolean isReplying = false;
    /**
     * Mirrors the latest SoftKeyboardHelper report.
     */
    private boolean keyboardVisible = false;
    private Five_Comment selectedComment;
    /**
     * Starts at zero, so the first title touch only records its time.
     */
    private long lastTitleTapTime;

    /**
     * Whether the keyboard has appeared since the current reply began; a keyboard close only
     * leaves reply mode once this is true.
     */
    private boolean keyboardShown;
    private View listContainer;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when an input method is active; the window token comes from the content view.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
        }
    }

    private void sendComment() {
        String content = inputEditText.getText().toString().trim();
        // The limit applies to the trimmed text: 305 characters after trimming shows the toast
        // with 5 over, and nothing is sent.
        if (content.length() <= 300) {
            if (isReplying) {
                // In reply mode with no selected comment nothing is sent; a top-level comment
                // passes null in place of a commentator id.
                if (selectedComment != null) {
                    presenter.sendComment(docId, selectedComment.commentatorid, content);
                }
            } else {
                presenter.sendComment(docId, null, content);
            }
        } else {
            String tips = String.format(ResourceUtil.getString(R.string.comment_chractor_more,activityContext), (content.length() - 300));
            ToastUtils2.showToast(activityContext, tips);
        }
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press so the item click does not also fire.
                commentMenu.show(view, comments.get(position));
                return true;
            }
        });

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the keyboard is up with a draft, taps on items are ignored so the draft is
                // not replaced.
                if (keyboardVisible && !TextUtils.isEmpty(inputEditText.getText().toString())) {
                    return;
                }
                // Tapping another comment by the same commentator keeps the draft through
                // startReply(false); a different commentator clears it. Example: replying to A,
                // tapping A's other comment keeps the text, tapping B's comment empties it.
                if ((selectedComment != null) && (selectedComment.commentator.equals(comments.get(position).commentator))) {
                    selectedComment = comments.get(position);
                    startReply(false);
                } else {
                    selectedComment = comments.get(position);
                    startReply(true);
                }
            }
        });

        commentList.setOnRefreshAndLoadListener(new Five_XSwipeRefreshListView.RefreshAndLoadListener() {
            @Override
            public void onRefresh() {
                // The list stays hidden until onCommentsLoaded or onLoadFailed shows it again.
                listContainer.setVisibility(View.INVISIBLE);
                presenter.loadComments(docId, true, false);
            }

            @Override
            public void onLoadMore() {
            }
        });

        // A second touch on the title bar within one second scrolls the list to the top
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // lastTitleTapTime is set only on a touch that does not scroll. So every touch
                    // within one second of that touch scrolls to the top.
                    long t = System.currentTimeMillis();
                    // Example: a first touch at 5000 ms stores 5000; a touch at 5600 ms is under
                    // 1000 ms later and scrolls to the top.
                    if (t - lastTitleTapTime < 1000) {
                        commentList.setSelection(0);
                        hideKeyboard();
                    } else {
                        lastTitleTapTime = t;
                    }
                }
                // Returning true consumes every touch on the title bar.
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
                // Send is enabled only for non-blank text, but the counter uses the untrimmed
                // length: 302 characters with three trailing spaces shows the count in the app
                // color yet trims to 299 and sends.
                sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                textCountView.setTextColor((s.toString().length() > 300) ? ResourceUtil.getColor(R.color.app_color,activityContext) : ResourceUtil.getColor(R.color.BLACK_595758,activityContext));
                textCountView.setText(String.valueOf(s.toString().length()) + "/300");
            }
        });

        commentMenu.setListener(new CommentMenu.CommentMenuListener() {

            @Override
            public void onCopy(Five_Comment comment) {
                DeviceUtils.copyToClipboard(activityContext, comment.comment);
            }

            @Override
            public void onDelete(Five_Comment comment) {
                presenter.deleteComment(docId, comment.id);
            }

            @Override
            public void onReply(Five_Comment comment) {
                // Same rule as an item tap, but without the draft guard, so choosing Reply from
                // the menu always starts a reply.
                if ((selectedComment != null) && (selectedComment.commentator.equals(comment.commentator))) {
                    selectedComment = comment;
                    startReply(false);
                } else {
                    selectedComment = comment;
                    startReply(true);
                }
            }
        });

        SoftKeyboardHelper.addKeyboardListener(this, new SoftKeyboardHelper.OnKeyboardChangedListener() {
            @Override
            public void onKeyboardChanged(int height, boolean visible) {
                keyboardVisible = visible;
                if (!visible) {
                    // keyboardShown keeps a close that arrives before the keyboard has opened for
                    // this reply from ending reply mode or resetting the hint.
                    if (TextUtils.isEmpty(inputEditText.getText().toString()) && keyboardShown) {
                        // Keyboard closed with empty input: leave reply mode
                        if ((selectedComment != null) && isReplying) {
                            selectedComment = null;
                            isReplying = false;
                        }
                        inputEditText.setHint(ResourceUtil.getString(R.string.comment_comment_hint,activityContext));
                    }
                }
                if (visible) {
                    keyboardShown = true;
                }
            }
        });

        commentList.setOnScrollStateChangedListener(new Five_XSwipeRefreshListView.ScrollStateListener() {
            @Override
            public void fling() {
            }

            @Override
            public void Scrolling() {
                // Any scroll of the list closes the keyboard.
                hideKeyboard();
            }

            @Override
            public void stopScroll() {
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Also reached from the back button through onClick.
        super.onBackPressed();
        hideKeyboard();
        Five_CommentActivity.this.finish();
        overridePreviousTransition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_comment_title:
                break;
            case R.id.tv_send:
                sendComment();
                break;
        }
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            docId = getIntent().getStringExtra("docid_comment");
            String filename = getIntent().getStringExtra("filename_comment");
            fileNameView.setText(filename);
        }
        presenter = new CommentPresenter(activityContext, this);
        commentMenu = new CommentMenu(activityContext);
        commentAdapter = new CommentListAdapter(comments, activityContext);
        commentList.setAdapter(commentAdapter);

        bindListeners();

        // Comments load only when a document id was passed; with none the list stays empty.
        if (presenter != null && !TextUtils.isEmpty(docId)) {
            presenter.loadComments(docId, false,false);
        }
    }

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.zfive_activity_comment, null);
        commentList = (Five_XSwipeRefreshListView) view.findViewById(R.id.lv_comment);
        inputEditText = (Five_ClipEditText) view.findViewById(R.id.et_commment);
        sendButton = (Five_ASTextView) view.findViewById(R.id.tv_send);
        textCountView = (Five_ASTextView) view.findViewById(R.id.tv_text_num);
        fileNameView = (Five_ASTextView) view.findViewById(R.id.tv_comment_filename);
        emptyView = view.findViewById(R.id.tv_lv_empty);
        backButton = view.findViewById(R.id.iv_back);
        titleView = (Five_ASTextView) view.findViewById(R.id.tv_comment_title_top);
        titleBar = view.findViewById(R.id.rl_title_top);
        listContainer = view.findViewById(R.id.fl_lv);
        commentList.setFooterViewEnable(false);
        inputEditText.requestFocus();
        return view;
    }

    private void startReply(boolean clear) {
        // Resetting keyboardShown to the current visibility means that if the keyboard is closed
        // now, the close listener will not cancel this reply until the keyboard has opened once.
        keyboardShown = keyboardVisible;
        isReplying = true;
        if (!TextUtils.isEmpty(inputEditText.getText().toString()) && clear) {
            inputEditText.setText("");
        }
        // selectedComment must be set before this call; the hint names its commentator.
        inputEditText.setHint(String.format(ResourceUtil.getString(R.string.comment_reply_hint,activityContext), selectedComment.commentator));
        InputMethodManager imm = (InputMethodManager) Five_CommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method is not active for the edit text, toggleSoftInput is used; otherwise
        // showSoftInput targets the edit text directly.
        if (!imm.isActive(inputEditText)) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            imm.showSoftInput(inputEditText, 0);
        }
    }

    @Override
    public void onCommentSent() {
        // Reply state is cleared before reloading so the next send is a top-level comment.
        isReplying = false;
        selectedComment = null;
        presenter.loadComments(docId, false,true);
        inputEditText.setText("");
        inputEditText.setHint(ResourceUtil.getString(R.string.comment_comment_hint,activityContext));
        hideKeyboard();
    }

    @Override
    public void hideLoading() {
        cancelLoadingDialog();
    }

    @Override
    public void setLoadingMode(int action) {
        // Action 0 is loading, 1 sending, 2 deleting; any other value shows the dialog with empty
        // text.
        String hint = "";
        switch (action) {
            case 0:
                hint = ResourceUtil.getString(R.string.loading,activityContext);
                break;
            case 1:
                hint = ResourceUtil.getString(R.string.loading_is_sending,activityContext);
                break;
            case 2:
                hint = ResourceUtil.getString(R.string.loading_to_delete,activityContext);
                break;
        }
        setLoadingText(hint);
        showLoadingDialog();
    }

    @Override
    public void onLoadFailed(boolean exit) {

        // The comments already shown are kept on failure; only the view state and title are
        // refreshed, and exit also closes the screen.
        listContainer.setVisibility(View.VISIBLE);

        commentList.onRefreshAndLoadComplete();
        if (ListUtils2.isEmpty(comments)) {
            emptyView.setVisibility(View.VISIBLE);
            titleView.setText(ResourceUtil.getString(R.string.comment_comments,activityContext));
        } else {
            emptyView.setVisibility(View.GONE);
            titleView.setText(ResourceUtil.getString(R.string.comment_comments,activityContext) + "(" + commentAdapter.getCount() + ")");
        }
        if (exit) {
            Five_CommentActivity.this.finish();
            overridePreviousTransition();
        }
    }

    @Override
    public void onCommentsLoaded(ArrayList<Five_Comment> loadedComments) {
        listContainer.setVisibility(View.VISIBLE);
        // The list passed to the adapter is cleared and refilled in place rather than replaced,
        // then the adapter is notified.
        comments.clear();
        comments.addAll(loadedComments);
        commentAdapter.notifyDataSetChanged();

        commentList.onRefreshAndLoadComplete();
        if (ListUtils2.isEmpty(loadedComments)) {
            emptyView.setVisibility(View.VISIBLE);
            titleView.setText(ResourceUtil.getString(R.string.comment_comments,activityContext));
        } else {
            commentList.setSelection(0);
            emptyView.setVisibility(View.GONE);
            // The title gets the count in parentheses: 3 comments gives the title string followed
            // by (3).
            titleView.setText(ResourceUtil.getString(R.string.comment_comments,activityContext) + "(" + commentAdapter.getCount() + ")");
        }
    }

    @Override
    public void onCommentDeleted(String docid, long commentId) {
        if (!ListUtils2.isEmpty(comments)) {
            for (int i = 0; i < comments.size(); i++) {
                Five_Comment comment = comments.get(i);
                // Only the first comment with this id is removed; breaking right after the removal
                // stops the loop before it reads the shifted list.
                if (comment.id == commentId) {
                    comments.remove(comment);
                    break;
                }
            }
        }
        commentAdapter.notifyDataSetChanged();
        // With no comments left the count suffix is empty and the empty view shows; otherwise 2
        // left gives (2).
        String count = (commentAdapter.getCount() > 0 ? ("(" + commentAdapter.getCount() + ")") : "");
        emptyView.setVisibility(commentAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        titleView.setText(ResourceUtil.getString(R.string.comment_comments,activityContext).concat(count));
    }
}
