/*
 * Each press of the keyboard's search key reads the trimmed text of the activity's search box and
 * dispatches on searchMode. Mode 2 starts a page for the share link. Mode 1 strips the internal
 * prefix and hands the path to an async lookup that continues in SearchPathCallback. Any other
 * mode runs a keyword search. The debounce timestamp lives on the activity, so it is shared with
 * whatever else reads lastClickTime there.
 */
package com.lanmeto.anyshare.zfive.search.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;

/**
 * The keyboard's search key on the search page: keyword mode searches the chosen scope, internal
 * mode opens the document an internal link (prefix + path) points to, outer mode opens a shared
 * link in Five_SearchShareLinkActivity. Submits within 1000 ms of the last one are ignored.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final Five_SearchActivity activity;

    SearchEditorActionListener(Five_SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for other editor actions lets the TextView's default handling run.
        if (EditorInfo.IME_ACTION_SEARCH != actionId) {
            return false;
        }
        long now = System.currentTimeMillis();
        // The timestamp only moves when a press gets through. For example, presses at 0, 600 and
        // 1200 ms: 600 is dropped, and 1200 passes because it is 1200 ms after 0. Math.abs also
        // drops a press when the clock has jumped back by 1000 ms or less.
        if (Math.abs(now - activity.lastClickTime) <= 1000) {
            return true;
        }
        activity.lastClickTime = now;
        String content = activity.searchEdit.getText().toString().trim();
        // Empty text consumes the key but returns before the keyboard is hidden, so the keyboard
        // stays open.
        if (content.length() == 0) {
            return true;
        }
        DeviceUtils.hideSoftInput(activity.searchEdit, activity.activityContext);
        if (activity.searchMode == 2) {
            if (NetWorkCheckUtils.checkBeforeSendReq()) {
                Intent intent = new Intent(activity.activityContext, Five_SearchShareLinkActivity.class);
                // Only the text before the first space is passed on. For example, "abc def" sends
                // "abc".
                intent.putExtra("share_link", content.split(" ")[0]);
                activity.startActivity(intent);
            }
        } else if (activity.searchMode == 1) {
            String prefix = AppPreferences.getInternalLinkPrefix(activity.activityContext);
            // Text without the prefix, or text equal to the prefix, gives an empty path and so the
            // not-exist toast.
            String path = content.startsWith(prefix) ? content.substring(prefix.length()) : "";
            if (TextUtils.isEmpty(path)) {
                ToastUtils2.showToastSafely(activity.activityContext, R.string.search_inner_object_not_exist);
            } else if (NetWorkCheckUtils.checkBeforeSendReq()) {
                activity.searchClient.getDocInfoByPath(path, new SearchPathCallback(this, path));
            }
        } else {
            // The docIds scope is passed only when dirType is 0. Any other dirType searches with a
            // null scope.
            activity.searchManager.search(activity.dirType == 0 ? activity.docIds : null, content, false);
        }
        return true;
    }
}
