/*
 * Turns a pasted internal link into navigation to a file list. showPasteDialog displays the link,
 * and its confirm button strips the configured prefix and asks fetchItemInfo for the item at that
 * path. ItemInfoCallback and ParentInfoCallback then choose between openFileList and
 * openParentFolder. Both of those call fetchDoctype first and only then route to the file list
 * page. The listener is shared by the dialog's show and dismiss hooks. Both dialog buttons clear
 * the clipboard.
 */
package com.lanmeto.libcommon.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.requestbean.EntrydocGetDoctypeBean;
import com.lanmeto.libcommon.requestbean.FileGetInfoByPathBean;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerLinkHelper {

    /**
     * Used both to build the paste dialog and to reach the clipboard service.
     */
    private Context context;

    public InnerLinkHelper(Context context) {
        this.context = context;
    }

    /**
     * Posts the path to the port from SharedPreference.getEfast() and maps the JSON reply onto a
     * new ANObjectItem. A missing size or modified field becomes 0, so such an item counts as a
     * file in ItemInfoCallback's size test. A parse failure is wrapped by
     * ApiException.handleException. A status that is neither SUCCESS nor ERROR calls neither
     * callback method.
     */
    final void fetchItemInfo(String path, @NonNull final ConvertCallBack<ANObjectItem> callback) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().postObject(new FileGetInfoByPathBean(path), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject json = new JSONObject(resource.data);
                        ANObjectItem anObjectItem = new ANObjectItem();
                        anObjectItem.docid = json.optString("docid");
                        anObjectItem.docname = json.optString("name");
                        anObjectItem.otag = json.optString("rev");
                        anObjectItem.size = json.optLong("size", 0);
                        anObjectItem.mModified = json.optLong("modified", 0);
                        callback.onSuccess(anObjectItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(ApiException.handleException(e));
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    callback.onError(resource.exception);
                }

            }
        });
    }

    /**
     * Reached when the parent's info can't be read for lack of permission, so the parent entry is
     * rebuilt from the child item and its path instead.
     */
    final void openParentFolder(ANObjectItem file, final String parentPath, final String docid) {
        // The doctype is looked up for the child's docid, before that docid is cut down to the
        // parent's.
        fetchDoctype(file.docid, new ConvertCallBack<String>() {
            @Override
            public void onSuccess(@NonNull String doctype) {
                file.doctype = doctype;
                file.isTrueFolder = false;
                // Drops the last docid segment, e.g. "x/y/z" becomes "x/y". A docid with no '/'
                // gives -1 here, and substring then throws.
                int pos = file.docid.lastIndexOf("/");
                file.docid = file.docid.substring(0, pos);
                // For parentPath "a/b/c.txt", pParentPath is "a/b" and the name becomes "b". Both
                // lastIndexOf calls expect a '/' to be present.
                String pParentPath = parentPath.substring(0, parentPath.lastIndexOf('/'));
                file.docname = pParentPath.substring(pParentPath.lastIndexOf('/') + 1);
                // A size of -1 is what ItemInfoCallback treats as a folder.
                file.size = -1;
                // Opens the list for the rebuilt parent; docid carries the child's docid as
                // file_docid.
                ARouter.getInstance().build("/file/FileListPageActivity")
                        .withString("parentPath", parentPath)
                        .withString("file_docid", docid)
                        .withSerializable("anObjectItem", file).navigation();
            }

            @Override
            public void onError(@NonNull ApiException e) {
                // After any code-specific toast, the server's errorMsg is shown as well, whatever
                // the code.
                if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == e.errorCode) {
                    ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                } else if (ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == e.errorCode) {
                    ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                } else if (ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == e.errorCode) {
                    ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == e.errorCode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == e.errorCode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == e.errorCode) {
                    ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
                }
                ToastUtils.showMessage(e.errorMsg);
            }
        });
    }

    /**
     * Called without a null check from the dialog's show and dismiss hooks, so set it before
     * showPasteDialog.
     */
    private PasteDialogListener listener;

    public void setListener(PasteDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Neither a back press nor a touch outside closes the dialog, so only its two buttons do, and
     * both clear the clipboard. The positive button starts the asynchronous lookup before
     * dismissing.
     */
    public void showPasteDialog(String title, final String link) {
        NormalDialog.Builder dialogBuilder = new NormalDialog.Builder(context, -1, -1, ValuesUtil.getColor(R.color.blue_047AFF), -1, null);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.setMessage(link);
        dialogBuilder.setTitle(title);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton(R.string.innerlink_paste_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearClipboard();
            }
        });
        dialogBuilder.setPositiveButton(R.string.innerlink_paste_check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleInternalLink(link);
                dialog.dismiss();
                clearClipboard();
            }
        });
        dialogBuilder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                listener.onDialogShow();
            }
        });

        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDialogDismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Replaces the primary clip with an empty plain-text clip rather than removing it.
     */
    private void clearClipboard() {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //设置在剪切板内的数据内容
        ClipData mClipData = ClipData.newPlainText(null, "");
        //把数据集设置（复制）到剪切板
        clip.setPrimaryClip(mClipData);
    }

    /**
     * Uses the port from SharedPreference.getEacp(), a different service than fetchItemInfo's. A
     * reply without doctype yields "userdoc".
     */
    private void fetchDoctype(String docid, @NonNull final ConvertCallBack<String> callback) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(new EntrydocGetDoctypeBean(docid), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject json = new JSONObject(resource.data);
                        String doctype = json.optString("doctype", "userdoc");
                        callback.onSuccess(doctype);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(ApiException.handleException(e));
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    callback.onError(resource.exception);
                }

            }
        });
    }

    /**
     * Expects the link to start with the internal link prefix; only the prefix's length is
     * removed, without checking its text. For prefix P and link P+"a/b/c.txt", the path is
     * "a/b/c.txt".
     */
    private void handleInternalLink(final String clipLink) {
        String path = clipLink.substring(SharedPreference.getInternalLinkPrefix().length());
        fetchItemInfo(path, new ItemInfoCallback(this, path));
    }

    /**
     * Only fills in doctype before routing. docid is null when a folder is opened directly, and
     * the child's docid when the parent of a file is opened.
     */
    final void openFileList(ANObjectItem file, final String parentPath, final String docid) {
        fetchDoctype(file.docid, new ConvertCallBack<String>() {
            @Override
            public void onSuccess(@NonNull String doctype) {
                file.doctype = doctype;
                ARouter.getInstance().build("/file/FileListPageActivity")
                        .withString("parentPath", parentPath)
                        .withString("file_docid", docid)
                        .withSerializable("anObjectItem", file).navigation();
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
                }
                ToastUtils.showMessage(e.errorMsg);
            }
        });
    }

    /**
     * Lets the host react while the paste dialog is on screen.
     */
    public interface PasteDialogListener {
        void onDialogShow();

        void onDialogDismiss();
    }
}
