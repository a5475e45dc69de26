/*
 * Handles the parent-folder lookup started by ItemInfoCallback for a file. On success, the
 * parent's list is opened with the file's docid. Without permission on the parent, it falls back
 * to InnerLinkHelper.openParentFolder, which builds the parent entry from the file itself.
 */
package com.lanmeto.libcommon.widget;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.ToastUtils;

class ParentInfoCallback implements ConvertCallBack<ANObjectItem> {
    final ItemInfoCallback owner;
    final String parentPath;
    final String docid;
    final ANObjectItem item;

    ParentInfoCallback(ItemInfoCallback owner, String parentPath, String docid, ANObjectItem item) {
        this.owner = owner;
        this.parentPath = parentPath;
        this.docid = docid;
        this.item = item;
    }

    @Override
    public void onSuccess(@NonNull ANObjectItem parentItem) {
        // parentItem is the server's record of the folder. docid is the original file's, passed as
        // file_docid.
        owner.helper.openFileList(parentItem, parentPath, docid);
    }

    @Override
    public void onError(@NonNull ApiException e) {
        // 添加对需要弹出提示的错误码的处理逻辑
        if (ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == e.errorCode) {
            owner.helper.openParentFolder(item, owner.path, docid);
        } else if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == e.errorCode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == e.errorCode) {
            ToastUtils.showMessage(R.string.search_inner_object_not_exist);
        } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == e.errorCode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == e.errorCode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == e.errorCode) {
            ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
        } else {
            // 其他错误码调用 showMessage 显示错误信息
            ToastUtils.showMessage(e.errorMsg);
        }
    }
}
