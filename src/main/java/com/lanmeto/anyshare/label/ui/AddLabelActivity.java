/*
 * Screen for tagging one or more ANObjectItem entries received through the intent extras, backed
 * by TagPresenter, which reports back through the TagView callbacks. initView reads the extras and
 * picks a mode. With more than one item, tags are only collected locally in selectedTags and
 * flexbox_layout and are sent together by saveTags. With one item, each add or delete goes
 * straight to the presenter, and the view changes only when showTag or onTagDeleted is called
 * back. Typing in et_tag asks the presenter for suggestions, and showSuggestions swaps the
 * suggestion list and the tag flexbox so only one is visible.
 */
package com.lanmeto.anyshare.label.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.label.presenter.TagPresenter;
import com.lanmeto.anyshare.label.presenter.TagView;
import com.lanmeto.anyshare.label.view.FileTagView;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.SimpleTextWatcher;
import com.google.android.flexbox.FlexboxLayout;
import com.vinpin.adapter.CommonAdapter;
import com.vinpin.adapter.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Route(path = "/label/AddLabelActivity")
public class AddLabelActivity extends BaseActivity implements TagView {

    public static final String SELECTED_LIST_KEY = "selectedList";
    public static final String TAGS_KEY = "tags";
    private TagPresenter presenter;

    @BindView(R.id.tv_title)
    public ASTextView tv_title;
    @BindView(R.id.ll_back)
    public View ll_back;
    @BindView(R.id.tv_save)
    public ASTextView tv_save;
    @BindView(R.id.tv_add)
    public ASTextView tv_add;
    @BindView(R.id.tv_cancel)
    public ASTextView tv_cancel;
    @BindView(R.id.flexbox_layout)
    public FlexboxLayout flexbox_layout;
    @BindView(R.id.et_tag)
    public EditText et_tag;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * While false, the text watcher skips presenter.suggestTags. It is set false only around the
     * setText done when a suggestion is picked, so choosing a suggestion does not request
     * suggestions for that text again.
     */
    private boolean ignoreTextChange = true;

    private ArrayList<ANObjectItem> selectedItems;
    /**
     * Kept index-aligned with the children of flexbox_layout: entry i is the text of child view i,
     * and removeTag relies on this.
     */
    private ArrayList<String> selectedTags;
    private ArrayList<String> initialTags;
    private SuggestionAdapter suggestionAdapter;

    /**
     * Rejects a whole inserted chunk if any character in it falls in the pattern's ranges.
     * Returning an empty string drops the chunk, while null keeps the input as typed. For example,
     * pasting three characters where only the last matches inserts none of them.
     */
    private static InputFilter EMOJI_FILTER = new InputFilter() {
        Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    private static InputFilter[] EMOJI_FILTERS = {EMOJI_FILTER};

    @Override
    public View createContentView() {
        return View.inflate(this.activityContext, R.layout.activity_addlabel, null);
    }

    @Override
    public void initView() {
        ARouter.getInstance().inject(this);
        presenter = new TagPresenter(this, this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Either extra may be absent. A missing item list becomes empty below, while
            // initialTags may stay null, which showTagsAdded ignores.
            selectedItems = (ArrayList<ANObjectItem>) bundle.getSerializable(SELECTED_LIST_KEY);
            initialTags = (bundle.getStringArrayList(TAGS_KEY));
        }
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        // Multi-item mode shows cancel and save and hides back; single-item mode is the reverse,
        // because it has no batch save to confirm.
        tv_cancel.setVisibility(hasMultipleItems() ? View.VISIBLE : View.GONE);
        ll_back.setVisibility(hasMultipleItems() ? View.GONE : View.VISIBLE);
        tv_save.setVisibility(hasMultipleItems() ? View.VISIBLE : View.GONE);
        et_tag.setHint(hasMultipleItems() ? R.string.label_label_add : R.string.label_label_edit);
        //打开软件键盘
        et_tag.requestFocus();
        updateTitle(selectedItems);
        showTagsAdded(initialTags);
        setupTagInput();
    }

    /**
     * Decides the mode used throughout: true only for two or more items, so one item or none means
     * single-item behaviour.
     */
    private boolean hasMultipleItems() {
        return selectedItems != null && selectedItems.size() > 1;
    }

    /**
     * Only acts in multi-item mode, where save is enabled and coloured as active once at least one
     * tag is collected. In single-item mode the button is hidden and left alone.
     */
    private void updateSaveButton() {
        if (hasMultipleItems()) {
            tv_save.setEnabled(selectedTags.size() > 0);
            tv_save.setTextColor(ValuesUtil.getColor(selectedTags.size() > 0 ? R.color.app_color : R.color.gray_999999));
        }
    }

    private void setupTagInput() {
        et_tag.setFilters(EMOJI_FILTERS);
        et_tag.addTextChangedListener(new SimpleTextWatcher() {
            // Empty input disables tv_add and passes null to showSuggestions, which clears the
            // list and brings the tag flexbox back into view.
            @Override
            public void onTextTrimmed(String str) {
                tv_add.setTextColor(ValuesUtil.getColor(
                        TextUtils.isEmpty(str) ? R.color.BLUE_ADD8E6 : R.color.BLUE_2B78E4));
                tv_add.setEnabled(!TextUtils.isEmpty(str));
                if (!TextUtils.isEmpty(str)) {
                    if (ignoreTextChange)
                        presenter.suggestTags(str);
                } else {
                    showSuggestions((ArrayList<String>) null);
                }
            }
        });
        et_tag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits, but returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String tag = et_tag.getText().toString().trim();
                    submitTag(tag);
                }
                return true;
            }
        });

        // The adapter is created once and reused; a later call only refreshes it, although the
        // text watcher above is added again on each call.
        if (suggestionAdapter == null) {
            suggestionAdapter = new SuggestionAdapter(activityContext, R.layout.item_simple_list);
            suggestionAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    ignoreTextChange = false;
                    // Puts the picked suggestion into the field and moves the cursor to its end.
                    // The tag is not submitted until add or Done is used.
                    et_tag.setText(suggestionAdapter.getDatas().get(position));
                    et_tag.setSelection(et_tag.getText().length());
                    ignoreTextChange = true;
                    recyclerView.setVisibility(View.INVISIBLE);
                    flexbox_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recyclerView.setAdapter(suggestionAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activityContext));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    private void removeTag(String tag) {
        if (selectedTags == null || flexbox_layout == null) {
            return;
        }
        // The flexbox child is removed at the same index as the list entry, keeping both in step.
        // An unknown tag leaves everything unchanged.
        int tagIndex = selectedTags.indexOf(tag);
        if (tagIndex >= 0) {
            selectedTags.remove(tagIndex);
            flexbox_layout.removeViewAt(tagIndex);
            updateSaveButton();
        }
    }

    private void updateTitle(@Nullable ArrayList<ANObjectItem> selectedItems) {
        if (selectedItems == null) {
            return;
        }
        int fileCount = 0;
        int folderCount = 0;
        for (ANObjectItem selectedItem : selectedItems) {
            // a size of -1 marks a folder
            if (selectedItem.size == -1L) {
                folderCount++;
            } else {
                fileCount++;
            }
        }
        // Example: two files and one folder give fileCount 2 and folderCount 1, so the
        // mixed-documents string is shown with 3.
        if (selectedItems.size() > 1) {
            if (folderCount == 0) {
                tv_title.setText(String.format(ValuesUtil.getString(R.string.number_some_files), fileCount));
            } else if (fileCount == 0) {
                tv_title.setText(String.format(ValuesUtil.getString(R.string.number_some_folders), folderCount));
            } else {
                tv_title.setText(String.format(ValuesUtil.getString(R.string.number_some_documents), fileCount + folderCount));
            }
        } else {
            // With a single entry the title is that item's docname, so this branch expects the
            // list to hold at least one item.
            tv_title.setText(selectedItems.get(0).docname);
        }
    }

    @OnClick({R.id.ll_back, R.id.tv_cancel, R.id.tv_save, R.id.tv_add})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_add:
                String tag = et_tag.getText().toString().trim();
                submitTag(tag);
                break;
            case R.id.tv_save:
                saveTags();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard opened for et_tag in initView is hidden before the activity finishes.
        SystemUtil.hideInputMethodManager(et_tag, activityContext);
        finish();
        overridePreviousTransition();
    }

    @Override
    public void showLoading() {
        openLoadingDialog();
    }

    @Override
    public void hideDialog() {
        cancelLoadingDialog();
    }

    /**
     * Only acts in multi-item mode with at least one collected tag. It then sends every selected
     * item and every collected tag in one presenter call.
     */
    private void saveTags() {
        if (!hasMultipleItems()) {
            return;
        }

        if (CommonUtils.isNullOrEmpty(selectedTags)) {
            return;
        }

        //多选保存
        presenter.addTags(selectedItems, selectedTags);
    }

    private void addTagView(@NonNull final String tag) {

        // Duplicates are ignored, which keeps selectedTags free of repeats and lets indexOf in
        // removeTag find the single matching view.
        if (selectedTags.contains(tag)) return;

        FileTagView tagView = new FileTagView(activityContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagView.setLayoutParams(params);
        tagView.setPadding(20, 10, 10, 20);
        tagView.setText(tag);
        // In multi-item mode, tapping a tag removes it locally. In single-item mode it asks the
        // presenter to delete the tag and waits for onTagDeleted before removing the view.
        tagView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasMultipleItems()) {
                    removeTag(tag);
                } else {
                    presenter.deleteTag(selectedItems.get(0), tag);
                }
            }
        });
        selectedTags.add(tag);
        flexbox_layout.addView(tagView);
        updateSaveButton();
    }

    /**
     * Ignores the empty string and accepts any other text without # ? : < > ' " / * | % or
     * backslash. For example, "a/b" only shows the error toast.
     */
    private void submitTag(@NonNull String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (!tag.matches("^[^#\\?:<>'\"/\\*\\|%\\\\]*$")) {
            ToastUtils.showMessage(R.string.label_file_label_incorrect);
            return;
        }
        recyclerView.setVisibility(View.INVISIBLE);
        flexbox_layout.setVisibility(View.VISIBLE);
        // In multi-item mode the tag is added to the view at once and the field is cleared. In
        // single-item mode both happen only after the presenter calls showTag.
        if (hasMultipleItems()) {
            //多选直接添加
            et_tag.setText("");
            addTagView(tag);
        } else {
            //单选时直接添加
            presenter.addTag(selectedItems.get(0), tag);
        }
    }

    @Override
    public void showSuggestions(ArrayList<String> suggestions) {
        suggestionAdapter.clearSuggestions();
        suggestionAdapter.addSuggestions(suggestions);
        suggestionAdapter.notifyDataSetChanged();
        // Null or empty suggestions show the tag flexbox and hide the list; any suggestions do the
        // opposite.
        recyclerView.setVisibility(CommonUtils.isNullOrEmpty(suggestions) ? View.INVISIBLE : View.VISIBLE);
        flexbox_layout.setVisibility(!CommonUtils.isNullOrEmpty(suggestions) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void showTag(String tag) {
        et_tag.setText("");
        addTagView(tag);
    }

    @Override
    public void showTagsAdded(@Nullable ArrayList<String> tags) {
        if (CommonUtils.isNullOrEmpty(tags)) {
            return;
        }
        for (String tag : tags) {
            addTagView(tag);
        }
    }

    @Override
    public void onTagDeleted(ANObjectItem item, String tag) {
        removeTag(tag);
    }

    /**
     * The presenter's hideLoading callback closes the screen through onBackPressed; the loading
     * dialog itself is dismissed by hideDialog.
     */
    @Override
    public void hideLoading() {
        onBackPressed();
    }

    /**
     * Builds the intent without initial tags. One item opens single-item mode, and two or more
     * open multi-item mode.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull ArrayList<ANObjectItem> items) {
        Intent intent = new Intent(context, AddLabelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SELECTED_LIST_KEY, items);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Wraps the single item in a list under SELECTED_LIST_KEY and passes its existing tags, which
     * initView shows through showTagsAdded.
     */
    public static Intent createIntentWithTags(@NonNull Context context, @NonNull ANObjectItem item, @NonNull ArrayList<String> tags) {
        Intent intent = new Intent(context, AddLabelActivity.class);
        Bundle bundle = new Bundle();

        ArrayList<ANObjectItem> items = new ArrayList<>();
        items.add(item);

        bundle.putSerializable(SELECTED_LIST_KEY, items);
        bundle.putStringArrayList(TAGS_KEY, tags);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Adapter over the list handed to the superclass. clearSuggestions and addSuggestions change
     * that list in place, and the caller must notify the adapter afterwards.
     */
    public static class SuggestionAdapter extends CommonAdapter<String> {

        public SuggestionAdapter(Context context, int layoutId) {
            super(context, layoutId, new ArrayList<String>());
        }

        public void clearSuggestions() {
            if (getDatas() != null) {
                getDatas().clear();
            }
        }

        @Override
        protected void convert(com.vinpin.adapter.base.ViewHolder holder, String item, int position) {
            holder.setText(R.id.item_text, item);
        }

        /**
         * Null suggestions are skipped, leaving the list as it was.
         */
        public void addSuggestions(@Nullable ArrayList<String> suggestions) {
            if (getDatas() != null && suggestions != null) {
                getDatas().addAll(suggestions);
            }
        }
    }
}
