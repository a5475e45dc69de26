/*
 * Handles the answer to looking up a search hit by its path and opens the result in
 * FileListPageActivity with openFrom 3. A hit whose size is -1 or less opens directly on its own
 * path after one doc type request. A hit with size 0 or more opens its parent folder instead. That
 * takes a second lookup of the parent by path and then a doc type request before the activity
 * starts. When the parent lookup is denied for lack of permission, the hit's own item is rewritten
 * to look like its parent folder and sent instead. Each step maps the same groups of error codes
 * to toasts, and shows the server message for any other code only when the network check passes.
 */
package com.lanmeto.anyshare.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.file.ui.FileListPageActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.ToastUtils;

class PathInfoCallback implements ConvertCallBack<ANObjectItem> {
    /**
     * Supplies getFileInfoByPath, getDocType and openInternalPath, the docType field read after
     * each doc type request, and the context used to start FileListPageActivity.
     */
    SearchActivity searchActivity;

    /**
     * The hit's full slash-separated path; every branch derives the parent path or the last name
     * segment from it by its last '/'.
     */
    private final String path;

    PathInfoCallback(SearchActivity searchActivity, String path) {
        this.searchActivity = searchActivity;
        this.path = path;
    }

    @Override
    public void onSuccess(@NonNull final ANObjectItem item) {
        // The hit's own docid, saved before anything changes it. It is still sent as file_docid
        // after the inner item parameter shadows the hit, and after the no-permission branch cuts
        // the last segment off item.docid.
        final String docid = item.docid;
        //size为-1说明对象是文件夹，直接打开文件夹
        if (item.size > -1) {
            //转换成parentpath进行打开
            int i = path.lastIndexOf('/');
            // Example: path /a/b/c.txt gives i = 4 and parent /a/b. The path must contain a '/',
            // because lastIndexOf returns -1 otherwise and substring(0, -1) throws.
            final String parent = path.substring(0, i);
            // Looks up the parent folder. Its item becomes the one handed to the list page, so the
            // page opens on the folder while the hit travels separately as file_docid.
            searchActivity.getFileInfoByPath(parent, new ConvertCallBack<ANObjectItem>() {
                @Override
                public void onSuccess(@NonNull final ANObjectItem item) {
                    // Here item is the parent's item from this onSuccess, not the hit.
                    searchActivity.getDocType(item.docid, new ConvertCallBack<String>() {
                        @Override
                        public void onSuccess(@NonNull String s) {
                            // The type is read from searchActivity.docType once the request has
                            // answered.
                            item.doctype = searchActivity.docType;
                            Intent intent = new Intent(searchActivity.activityContext, FileListPageActivity.class);
                            // parentPath names the folder to list and file_docid names the hit
                            // inside it; all three intents in this callback send openFrom 3.
                            intent.putExtra("parentPath", parent);
                            intent.putExtra("file_docid", docid);
                            intent.putExtra("openFrom", 3);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("anObjectItem", item);
                            intent.putExtras(bundle);
                            searchActivity.startActivity(intent);
                        }

                        @Override
                        public void onError(@NonNull ApiException e) {
                            int code = e.errorCode;
                            // No-permission is grouped with the not-exist codes in the doc type
                            // handlers, so a denied doc type request shows the not-exist message.
                            if ((ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == code) || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == code) {
                                //文件不存在
                                ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                            } else if ((ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == code) || ErrorCodeConstants.URI_ILLEGAL_PARAMS == code) {
                                ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
                            } else {
                                //其他错误
                                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                                    // Reached only when the network check returns true; otherwise
                                    // no message is shown.
                                    ToastUtils.showMessage(e.errorMsg);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(@NonNull final ApiException e) {
                    int code = e.errorCode;
                    // Only a permission denial on the parent gets a fallback; the other codes end
                    // in a toast, as in the top-level handler.
                    if (ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == code) {
                        // Here item is the hit itself, because this onError has no item parameter
                        // of its own, so the doc type request uses the hit's docid.
                        searchActivity.getDocType(item.docid, new ConvertCallBack<String>() {

                            @Override
                            public void onSuccess(@NonNull String s) {
                                item.doctype = searchActivity.docType;
                                //模拟转换object为folder
                                item.isTrueFolder = false;
                                // Example: docid A/B/C becomes A/B, and path /a/b/c.txt gives
                                // tempPath /a/b and docname b. Size -1 then marks the item as a
                                // folder, as the size check above reads it.
                                int i = item.docid.lastIndexOf("/");
                                item.docid = item.docid.substring(0, i);
                                String tempPath = path.substring(0, path.lastIndexOf('/'));
                                item.docname = tempPath.substring(tempPath.lastIndexOf('/') + 1);
                                item.size = -1;
                                Intent intent = new Intent(searchActivity.activityContext, FileListPageActivity.class);
                                intent.putExtra("parentPath", parent);
                                intent.putExtra("file_docid", docid);
                                intent.putExtra("openFrom", 3);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("anObjectItem", item);
                                intent.putExtras(bundle);
                                // The extras match the parent-folder branch, but the item sent is
                                // the rewritten hit and the activity is started through
                                // activityContext.
                                searchActivity.activityContext.startActivity(intent);
                            }

                            @Override
                            public void onError(@NonNull ApiException e) {
                                int code = e.errorCode;
                                if ((ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == code) || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == code) {
                                    //文件不存在
                                    ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                                } else if ((ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == code) || ErrorCodeConstants.URI_ILLEGAL_PARAMS == code) {
                                    ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
                                } else {
                                    //其他错误
                                    if (NetWorkCheckUtils.checkBeforeSendReq()) {
                                        ToastUtils.showMessage(e.errorMsg);
                                    }
                                }
                            }
                        });
                    } else if ((ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == code)) {
                        ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                    } else if ((ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == code) || ErrorCodeConstants.URI_ILLEGAL_PARAMS == code) {
                        ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
                    } else {
                        //其他错误
                        if (NetWorkCheckUtils.checkBeforeSendReq()) {
                            ToastUtils.showMessage(e.errorMsg);
                        }
                    }

                }
            });
        } else {
            // Folder hit: one doc type request, then the list page opens on path itself, with the
            // hit as its item and no file_docid.
            searchActivity.getDocType(docid, new ConvertCallBack<String>() {
                @Override
                public void onSuccess(@NonNull String s) {
                    item.doctype = searchActivity.docType;
                    Intent intent = new Intent(searchActivity.activityContext, FileListPageActivity.class);
                    intent.putExtra("parentPath", path);
                    intent.putExtra("openFrom", 3);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("anObjectItem", item);
                    intent.putExtras(bundle);
                    searchActivity.startActivity(intent);
                }

                @Override
                public void onError(@NonNull final ApiException e) {
                    int code = e.errorCode;
                    if ((ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == code) || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == code) {
                        //文件不存在
                        ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                    } else if ((ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == code) || ErrorCodeConstants.URI_ILLEGAL_PARAMS == code) {
                        ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
                    } else {
                        //其他错误
                        if (NetWorkCheckUtils.checkBeforeSendReq()) {
                            ToastUtils.showMessage(e.errorMsg);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onError(@NonNull final ApiException e) {
        int code = e.errorCode;
        if (ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == code) {
            // A permission denial on the hit's own lookup goes to openInternalPath with the
            // unchanged path instead of showing an error.
            searchActivity.openInternalPath(path);
        } else if ((ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == code)) {
            ToastUtils.showMessage(R.string.search_inner_object_not_exist);
        } else if ((ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == code) || ErrorCodeConstants.URI_ILLEGAL_PARAMS == code) {
            ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
        } else if (ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL == code) {
            // Only this handler covers the classified-level code. The toast takes the last path
            // segment, so /a/b/c.txt shows c.txt.
            ToastUtils.showMessage(R.string.toast_open_file_level_is_lower_than_doc_classified_evel, path.substring(path.lastIndexOf('/') + 1));
        } else {
            //其他错误
            if (NetWorkCheckUtils.checkBeforeSendReq()) {
                ToastUtils.showMessage(e.errorMsg);
            }
        }
    }
}
