/*
 * Sends tag add, delete and suggestion requests to the port from SharedPreference.getEfast() and
 * reports outcomes through a TagView. Each request picks a directory or file bean by testing
 * item.size == -1. Single-item operations report success to the view and turn known error codes
 * into toasts built from the item's type and name. addTags walks a mutable item list one entry at
 * a time, recursing after each response, and pauses on a shared TagConflictDialog whose skip and
 * resolve callbacks both resume the walk. The stored limit under file_tag_max_num is refreshed
 * from responses and error text.
 */
package com.lanmeto.anyshare.label.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.requestbean.DirAddTagBean;
import com.lanmeto.anyshare.global.requestbean.DirAddTagsBean;
import com.lanmeto.anyshare.global.requestbean.DirDeleteTagBean;
import com.lanmeto.anyshare.global.requestbean.FileAddTagBean;
import com.lanmeto.anyshare.global.requestbean.FileAddTagsBean;
import com.lanmeto.anyshare.global.requestbean.FileDeleteTagBean;
import com.lanmeto.anyshare.global.requestbean.SearchTagSuggestBean;
import com.lanmeto.anyshare.label.bean.FileTagBody;
import com.lanmeto.anyshare.label.view.TagConflictDialog;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TagPresenter {
    private TagView view;
    /**
     * One dialog is reused for every batch step; showLimitDialog replaces its listener each time,
     * so it always resumes the current batch.
     */
    private TagConflictDialog tagDialog;

    public TagPresenter(Context context, TagView view) {
        this.view = view;
        tagDialog = new TagConflictDialog(context);
    }

    public void deleteTag(ANObjectItem item, String name) {
        // A size of -1 marks a directory; every other size, including 0, is treated as a file.
        boolean dirFlag = item.size == -1;
        RequestBaseBean requestBaseBean = dirFlag ? new DirDeleteTagBean(item.docid, name) : new FileDeleteTagBean(item.docid, name);
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                .build().postObject(requestBaseBean, new HttpHelper.ResultCallback<String>() {

            @Override
            public void onResult(@NonNull Resource<String> t) {
                if (t.status == Resource.Status.SUCCESS) {
                    view.onTagDeleted(item, name);
                } else if (t.status == Resource.Status.ERROR) {
                    int errorCode = t.exception.errorCode;
                    // Only the three listed codes produce a toast; any other error code, and any
                    // status other than SUCCESS or ERROR, leaves the screen unchanged.
                    switch (errorCode) {
                        case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                            // The format string receives the failure text, the folder-or-file word
                            // and the item name, in that order.
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.label_file_no_permission),
                                    ValuesUtil.getString(R.string.label_file_delete_fail),
                                    (dirFlag ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file)),
                                    item.docname));
                            break;
                        case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.label_file_low_level),
                                    ValuesUtil.getString(R.string.label_file_delete_fail),
                                    (dirFlag ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file)),
                                    item.docname));
                            break;
                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.label_file_not_exist),
                                    ValuesUtil.getString(R.string.label_file_delete_fail),
                                    (dirFlag ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file)),
                                    item.docname));
                    }
                }
            }
        });
    }

    // The second number found in the error cause is taken as the tag limit; otherwise the stored limit is kept.
    private String parseMaxTagNum(String cause) {
        // Fallback value: the stored limit, or "0" when none has been stored.
        String originNumber = String.valueOf(SharedPreference.getInt("file_tag_max_num", 0));
        if (!TextUtils.isEmpty(cause)) {
            String message = cause;
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(message);
            // Every non-digit becomes a space, so only digit runs remain; a cause such as "code
            // 403, max 50" becomes 403 and 50 separated by spaces.
            String targetStr = matcher.replaceAll(" ").trim();
            String maxNumber = originNumber;
            // size counts down over non-empty tokens and the second one reached is taken, so the
            // example yields "50"; with fewer than two numbers the stored value stays.
            int size = 2;
            for (String trim : targetStr.split(" ")) {
                // split(" ") yields empty tokens between consecutive spaces; these are skipped
                // without counting.
                if (!"".equals(trim.trim())) {
                    size--;
                }
                if (size <= 0) {
                    maxNumber = trim;
                    break;
                }
            }
            // Writes only when the value differs; a digit run too large for int fails parseInt, so
            // it is returned but not stored.
            if (!originNumber.equals(maxNumber)) {
                try {
                    SharedPreference.putInt("file_tag_max_num", Integer.parseInt(maxNumber));
                } catch (NumberFormatException e) {
                }
            }
            return maxNumber;
        }
        return originNumber;
    }

    public void suggestTags(String tag) {
        SearchTagSuggestBean requestBaseBean = new SearchTagSuggestBean(tag);
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                .build().postObject(requestBaseBean, new HttpHelper.ResultCallback<String>() {

            @Override
            public void onResult(@NonNull Resource<String> t) {
                if (t.status == Resource.Status.SUCCESS) {
                    // Only successful responses are handled; the body is mapped to FileTagBody
                    // with Gson and its suggestions list goes to the view.
                    FileTagBody fileTagBody = fromJson(t.data, FileTagBody.class);
                    view.showSuggestions(fileTagBody.suggestions);
                }
            }
        });
    }

    /**
     * Each call handles items.get(0), and the response callback removes that item and calls
     * addTags again, so the caller's list is emptied as the batch advances and the empty-list
     * branch ends it. Every step repeats the network check and showLoading.
     */
    public void addTags(final ArrayList<ANObjectItem> items, final ArrayList<String> names) {
        // If the network check fails, the progress dialog is hidden and the batch stops; the
        // screen stays open.
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            view.showLoading();
            if (!CommonUtils.isNullOrEmpty(items)) {
                final ANObjectItem item = items.get(0);
                final boolean dir = item.size == -1;
                // All names are sent for the same item in one request.
                RequestBaseBean requestBaseBean = dir ? new DirAddTagsBean(item.docid, names) : new FileAddTagsBean(item.docid, names);
                HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                        .build().postObject(requestBaseBean, new HttpHelper.ResultCallback<String>() {

                    @Override
                    public void onResult(@NonNull Resource<String> t) {
                        if (t.status == Resource.Status.SUCCESS) {
                            // A body that is not a JSON object leaves object null, and the step is
                            // then treated as fully applied.
                            JSONObject object = null;
                            try {
                                object = new JSONObject(t.data);
                            } catch (JSONException e) {
                            }
                            if (null != object) {
                                // unsettagnum counts names the server did not apply; optInt gives
                                // 0 when the key is absent, which counts as full success.
                                int unSetTagnum = object.optInt("unsettagnum");
                                // The -1 default means the response carried no limit, so the
                                // stored limit is only overwritten by a value of 0 or more.
                                final int maxNum = object.optInt("tag_max_num", -1);
                                if (maxNum >= 0) SharedPreference.putInt("file_tag_max_num", maxNum);
                                if (unSetTagnum > 0) {
                                    showLimitDialog(items, item, names, dir, ErrorCodeConstants.FILE_TAG_LIMIT, unSetTagnum);
                                } else {
                                    // Removing before recursing is required; otherwise
                                    // items.get(0) would return the same item and the request
                                    // would repeat forever.
                                    items.remove(item);
                                    addTags(items, names);
                                }
                            } else {
                                items.remove(item);
                                addTags(items, names);
                            }
                        } else if (t.status == Resource.Status.ERROR) {
                            // Any error code, not only the tag limit, pauses the batch in the
                            // conflict dialog; 0 is passed as the unset count because no body was
                            // parsed.
                            showLimitDialog(items, item, names, dir, t.exception.errorCode, 0);
                        }
                    }
                });
            } else {
                // The list is empty, either at the start or after the last step, so both progress
                // views close.
                view.hideDialog();
                view.hideLoading();
            }
        } else {
            view.hideDialog();
        }
    }

    public void addTag(ANObjectItem item, String name) {
        boolean dirFlag = item.size == -1;
        RequestBaseBean requestBaseBean = dirFlag ? new DirAddTagBean(item.docid, name) : new FileAddTagBean(item.docid, name);
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                .build().postObject(requestBaseBean, new HttpHelper.ResultCallback<String>() {

            @Override
            public void onResult(@NonNull Resource<String> t) {
                if (t.status == Resource.Status.SUCCESS) {
                    view.showTag(name);
                } else if (t.status == Resource.Status.ERROR) {
                    int errorCode = t.exception.errorCode;
                    switch (errorCode) {
                        case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.label_file_no_permission),
                                    ValuesUtil.getString(R.string.label_file_edit_fail),
                                    (dirFlag ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file)),
                                    item.docname));
                            break;
                        case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.label_file_low_level),
                                    ValuesUtil.getString(R.string.label_file_edit_fail),
                                    (dirFlag ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file)),
                                    item.docname));
                            break;
                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.label_file_not_exist),
                                    ValuesUtil.getString(R.string.label_file_edit_fail),
                                    (dirFlag ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file)),
                                    item.docname));
                            break;
                        case ErrorCodeConstants.FILE_TAG_LIMIT:
                            // The limit shown comes from the error cause text, falling back to the
                            // stored limit.
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.label_file_limit),
                                    parseMaxTagNum(t.exception.causeMsg)));
                            break;
                    }
                }
            }
        });
    }

    private void showLimitDialog(final ArrayList<ANObjectItem> items, final ANObjectItem item, final ArrayList<String> names,
                                 boolean dirFlag, int errorCode, int unSetTagnum) {
        // Both choices continue the same way: this item is dropped and the rest are processed, so
        // the batch never retries an item.
        tagDialog.setListener(new TagConflictDialog.ConflictListener() {
            @Override
            public void onSkipped() {
                items.remove(item);
                addTags(items, names);
            }

            @Override
            public void onResolved() {
                items.remove(item);
                addTags(items, names);
            }
        });
        // The progress dialog is hidden before the conflict dialog appears; the next addTags call
        // shows loading again.
        view.hideDialog();
        tagDialog.showError(item.docname, dirFlag, errorCode, unSetTagnum);
    }

    private <T> T fromJson(String json, Class<T> type) {
        // A new Gson instance is made per call, and nothing here catches its parse exceptions.
        return new Gson().fromJson(json, type);
    }
}
