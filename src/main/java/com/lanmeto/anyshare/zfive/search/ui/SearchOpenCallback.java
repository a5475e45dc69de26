/*
 * Handles the result of a doc-type lookup for a search hit: on success it records the type on the
 * item and opens the main screen at the hit's folder, and on failure it picks a toast from the
 * error kind. The activity, folder path and file id all come through the locationHandler chain
 * given at construction.
 */
package com.lanmeto.anyshare.zfive.search.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

class SearchOpenCallback implements SearchClient.DocTypeCallback {

    private final SearchLocationHandler locationHandler;
    private final Five_ANObjectItem item;

    public SearchOpenCallback(final SearchLocationHandler locationHandler, final Five_ANObjectItem item) {
        this.locationHandler = locationHandler;
        this.item = item;
    }

    @Override
    public void onSuccess(String doctype) {
        // The type is set before the item is serialized into the intent, so the main screen
        // receives it; the inner-location preference is set true before the launch.
        item.doctype = doctype;
        AppPreferences.setInnerLocation(locationHandler.pathCallback.listener.activity.activityContext, true);

        Intent intent = new Intent(locationHandler.pathCallback.listener.activity.activityContext, Five_MainActivity.class);
        intent.putExtra("tag",1);
        intent.putExtra("parentPath", locationHandler.folderPath);
        intent.putExtra("file_docid", locationHandler.fileDocId);
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("anObjectItem", item);
        intent.putExtras(bundle1);
        locationHandler.pathCallback.listener.activity.startActivity(intent);
    }

    @Override
    public void onError(FileInfo error) {
        if (null == error) {
            return;
        }

        // Three error kinds mean the object is missing or not permitted, and three others mean the
        // server does not support the request; each group has its own toast.
        if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == error.kind || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == error.kind || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == error.kind) {
            //此文档不是来自内网共享
            ToastUtils2.showToastSafely(locationHandler.pathCallback.listener.activity.activityContext, R.string.search_inner_object_not_exist);
        } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == error.kind || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == error.kind || ErrorCodeConstants.URI_ILLEGAL_PARAMS == error.kind) {
            //获取docType接口暂不支持
            ToastUtils2.showToastSafely(locationHandler.pathCallback.listener.activity.activityContext, R.string.search_inner_service_no_support);
        } else {
            // Any other error shows the server's error name, but only while the network is
            // available; a null error shows nothing.
            if (NetworkUtils2.isNetworkAvailable(locationHandler.pathCallback.listener.activity.activityContext)) {
                ToastUtils2.showToast(locationHandler.pathCallback.listener.activity.activityContext, error.name);
            }
        }
    }
}
