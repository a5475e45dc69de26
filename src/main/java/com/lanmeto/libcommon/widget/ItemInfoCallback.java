/*
 * Decides what to open after an internal link's path has been resolved by
 * InnerLinkHelper.fetchItemInfo. A file leads to a second lookup of its parent folder, handled by
 * ParentInfoCallback. A folder is opened straight away. Errors become toasts chosen by error code.
 */
package com.lanmeto.libcommon.widget;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.ToastUtils;

class ItemInfoCallback implements ConvertCallBack<ANObjectItem> {
    final InnerLinkHelper helper;
    final String path;

    ItemInfoCallback(InnerLinkHelper helper, String path) {
        this.helper = helper;
        this.path = path;
    }

    @Override
    public void onSuccess(@NonNull ANObjectItem anObjectItem) {
        String innerDocid = anObjectItem.docid;
        // Any size of 0 or more, including the 0 default for a missing size, counts as a file.
        // Only -1 counts as a folder.
        if (anObjectItem.size>-1){
            // For path "a/b/c.txt", parentPath is "a/b". A path without '/' makes substring throw.
            int pos = path.lastIndexOf('/');
            final String parentPath = path.substring(0, pos);
            helper.fetchItemInfo(parentPath, new ParentInfoCallback(this, parentPath, innerDocid, anObjectItem));
        } else {
            // A folder is opened as itself, with no child docid to point at.
            helper.openFileList(anObjectItem, path, null);
        }
    }

    @Override
    public void onError(@NonNull ApiException e) {
        if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == e.errorCode) {
            ToastUtils.showMessage(R.string.search_inner_object_not_exist);
        } else if (ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == e.errorCode) {
            ToastUtils.showMessage(R.string.search_inner_object_not_exist);
        } else if (ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == e.errorCode) {
            ToastUtils.showMessage(R.string.search_inner_object_not_exist);
        } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == e.errorCode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == e.errorCode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == e.errorCode) {
            ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
        } else if (ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL == e.errorCode) {
            // Uses only the last path segment, e.g. "c.txt" from "a/b/c.txt", as the argument of
            // the formatted message.
            String filePath = path.substring(path.lastIndexOf('/') + 1);
            ToastUtils.showMessage(R.string.toast_open_file_level_is_lower_than_doc_classified_evel,filePath);
        } else {
            // Other codes show the server's message.
            ToastUtils.showMessage(e.errorMsg);
        }
    }
}
