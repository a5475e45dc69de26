package com.lanmeto.anyshare.customview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.client.FolderClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lanmeto.libcommon.global.ErrorCodeConstants;

public class InnerLinkAddressDialog {
    private CustomDialog.Builder builder = null;
    private Context mContext;
    private FolderClient searchClient;
    private OnInnerLinkAddressDialogListener onInnerLinkAddressDialogListener;
    public void setOnInnerLinkAddressDialogListener(OnInnerLinkAddressDialogListener onInnerLinkAddressDialogListener) {
        this.onInnerLinkAddressDialogListener = onInnerLinkAddressDialogListener;
    }

    public InnerLinkAddressDialog(Context context) {
        this.mContext = context;
        // Server address, port, protocol and the two service addresses are read from PrefsUtil
        // once, here at construction, with AppConfig values as the service-address defaults.
        searchClient = new FolderClient(mContext, PrefsUtil.getServerIp(mContext),
                PrefsUtil.getServerPort(mContext),
                PrefsUtil.getProtocol(mContext),
                PrefsUtil.getServiceAddress("eacp", AppConfig.eacpAddress, mContext), //oem
                PrefsUtil.getServiceAddress("efast", AppConfig.efastAddress, mContext));
    }

    public void alertdeleteDialog(String title, final String msg){
        builder = new CustomDialog.Builder(mContext, -1, -1, mContext.getResources().getColor(R.color.blue_047AFF), -1, null);
        // Back and outside touches cannot close the dialog, so only the two buttons dismiss it.
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setCanceledOnTouchOutside(false);
        builder.setNegativeButton(R.string.innerlink_paste_cancel,new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                // Either choice empties the clipboard, so the link text no longer remains there.
                clearClipBoard();
            }
        });
        builder.setPositiveButton(R.string.innerlink_paste_check,new DialogInterface.OnClickListener(){
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which){
                VdsAgent.onClick(this, dialog, which);
                // The lookup is started before dismissing, and its results come back through
                // callbacks after the dialog is gone.
                checkInnerLinkAddress(msg);
                dialog.dismiss();
                clearClipBoard();
            }
        });
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // No null check is made: onInnerLinkAddressDialogListener must be set before the
                // dialog is shown.
                onInnerLinkAddressDialogListener.onDialogShow();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onInnerLinkAddressDialogListener.onDialogDismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 清除剪切板
     */
    private void clearClipBoard(){
        ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, ""));
    }

    /**
     * 检查内链跳转路径的正确性
     * @param msg 内链地址
     */
    private void checkInnerLinkAddress(String msg){
        // With no network the check stops silently, with no toast.
        if (! NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }
        String namepath = msg;
        final String finalNamepath = namepath.split("://")[1];

        searchClient.getObjectByPath(finalNamepath, new FolderClient.ObjectCallback() {
            @Override
            public void getSuccess(final ANObjectItem anObjectItem) {
                // The docid of the object at the full path is kept for the intents built in the
                // nested callbacks.
                final String firstDocid = anObjectItem.docid;
                // A size of -1 marks a folder, as the assignment in the permission branch below
                // shows. Any other size is treated as a file, and the file is opened through its
                // parent.
                if (anObjectItem.size > -1) {
                    // Example: "Docs/A/b.txt" has its last '/' at index 6, giving the parent
                    // "Docs/A". A path with no '/' gives -1, and substring(0, -1) throws
                    // StringIndexOutOfBoundsException.
                    int index = finalNamepath.lastIndexOf('/');
                    final String parmNamepath = finalNamepath.substring(0, index);
                    searchClient.getObjectByPath(parmNamepath, new FolderClient.ObjectCallback() {
                        @Override
                        public void getSuccess(final ANObjectItem anObjectItem){
                            searchClient.getDocType(anObjectItem.docid, new FolderClient.DocTypeCallback() {
                                @Override
                                public void getSuccess(String doctype) {
                                    // The parent's item gets its doctype filled in before it is
                                    // serialized into the intent. Both file branches add
                                    // file_docid, and the folder branch does not.
                                    anObjectItem.doctype = doctype;
                                    PrefsUtil.setFromInnerLink(mContext, true);
                                    Intent it = new Intent(mContext, MainActivity.class);
                                    it.putExtra("tag", 1);
                                    it.putExtra("parentPath", parmNamepath);
                                    it.putExtra("file_docid", firstDocid);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("anObjectItem", anObjectItem);
                                    it.putExtras(bundle);
                                    mContext.startActivity(it);
                                }

                                @Override
                                public void getFailure(AuthErrorInfo errorInfo) {
                                    if (errorInfo != null) {
                                        // Not-found and no-permission codes share the not-exist
                                        // toast. The three URI or parameter codes share the
                                        // unsupported-service toast. Any other code shows the
                                        // server message only while online. A null errorInfo shows
                                        // nothing.
                                        if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorInfo.code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorInfo.code || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorInfo.code) {
                                            ToastUtil.show(mContext, R.string.search_inner_object_not_exist);
                                        } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorInfo.code) {
                                            ToastUtil.show(mContext, R.string.search_inner_service_no_support);
                                        } else if(NetworkUtils.isNetworkAvailable(mContext)) {
                                            ToastUtil.show(mContext, errorInfo.message);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void getFailure(AuthErrorInfo errorInfo){
                            if(errorInfo != null){
                                // When reading the parent is refused for lack of permission, the
                                // parent item is built instead from the file's own item, the outer
                                // anObjectItem, which is changed in place below.
                                if(ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorInfo.code){
                                    // 最后一个是节点
                                    searchClient.getDocType(anObjectItem.docid, new FolderClient.DocTypeCallback() {
                                        @Override
                                        public void getSuccess(String doctype) {
                                            anObjectItem.doctype = doctype;
                                            anObjectItem.isTrueFolder = false; // 判false 是节点
                                            // The docid is cut at its last "/" to obtain the
                                            // parent's docid, for example "x/p/f" becomes "x/p".
                                            int index = anObjectItem.docid.lastIndexOf("/");
                                            anObjectItem.docid = anObjectItem.docid.substring(0, index);
                                            // The parent's name is the last segment of the parent
                                            // path: "Docs/A/b.txt" gives str "Docs/A" and then
                                            // docname "A".
                                            String str = finalNamepath.substring(0, finalNamepath.lastIndexOf('/'));
                                            anObjectItem.docname = str.substring(str.lastIndexOf('/') + 1); // 获得节点的父节点名
                                            anObjectItem.size = -1; // 赋大小赋值-1 代表是文件夹 否则是文件 -1进行操作

                                            PrefsUtil.setFromInnerLink(mContext, true);
                                            Intent it = new Intent(mContext, MainActivity.class);
                                            it.putExtra("tag", 1);
                                            it.putExtra("parentPath", parmNamepath);
                                            it.putExtra("file_docid", firstDocid);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("anObjectItem", anObjectItem);
                                            it.putExtras(bundle);
                                            mContext.startActivity(it);
                                        }

                                        @Override
                                        public void getFailure(AuthErrorInfo errorInfo) {
                                            if (errorInfo != null) {
                                                if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorInfo.code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorInfo.code || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorInfo.code) {
                                                    ToastUtil.show(mContext, R.string.search_inner_object_not_exist);
                                                } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorInfo.code) {
                                                    ToastUtil.show(mContext, R.string.search_inner_service_no_support);
                                                } else if(NetworkUtils.isNetworkAvailable(mContext)) {
                                                    ToastUtil.show(mContext, errorInfo.message);
                                                }
                                            }
                                        }
                                    });
                                }else if(ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorInfo.code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorInfo.code){
                                    ToastUtil.show(mContext, R.string.search_inner_object_not_exist);
                                }else if(ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorInfo.code){
                                    ToastUtil.show(mContext, R.string.search_inner_service_no_support);
                                } else if(NetworkUtils.isNetworkAvailable(mContext)) {
                                    ToastUtil.show(mContext, errorInfo.message);
                                }
                            }
                        }
                    });
                } else {
                    // Folder branch: the folder itself is opened. parentPath carries the full path
                    // and no file_docid is added.
                    searchClient.getDocType(anObjectItem.docid, new FolderClient.DocTypeCallback() {
                        @Override
                        public void getSuccess(String doctype) {
                            anObjectItem.doctype = doctype;
                            PrefsUtil.setFromInnerLink(mContext, true);
                            Intent it = new Intent(mContext, MainActivity.class);
                            it.putExtra("tag", 1);
                            it.putExtra("parentPath", finalNamepath);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("anObjectItem", anObjectItem);
                            it.putExtras(bundle);
                            mContext.startActivity(it);
                        }

                        @Override
                        public void getFailure(AuthErrorInfo errorInfo) {
                            if (errorInfo != null) {
                                if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorInfo.code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorInfo.code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorInfo.code || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorInfo.code) {
                                    ToastUtil.show(mContext, R.string.search_inner_object_not_exist);
                                } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorInfo.code) {
                                    ToastUtil.show(mContext, R.string.search_inner_service_no_support);
                                } else if(NetworkUtils.isNetworkAvailable(mContext)) {
                                    ToastUtil.show(mContext, errorInfo.message);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void getFailure(AuthErrorInfo errorInfo) {
                if (errorInfo != null) {
                    // The first lookup uses the same mapping, plus a toast for a document whose
                    // classified level is above the user's.
                    if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorInfo.code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorInfo.code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorInfo.code || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorInfo.code) {
                        ToastUtil.show(mContext, R.string.search_inner_object_not_exist);
                    } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorInfo.code || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorInfo.code) {
                        ToastUtil.show(mContext, R.string.search_inner_service_no_support);
                    } else if(ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL == errorInfo.code){
                        // The file name is taken after the last '/', so "Docs/A/b.txt" gives
                        // "b.txt", which is formatted into the toast text.
                        String finalrealPath = finalNamepath.substring(finalNamepath.lastIndexOf('/')+1); // 获得文件名
                        ToastUtil.show(mContext,R.string.toast_open_file_level_is_lower_than_doc_classified_evel,new Object[]{finalrealPath});
                    }else if(NetworkUtils.isNetworkAvailable(mContext)) {
                        ToastUtil.show(mContext, errorInfo.message);
                    }
                }
            }
        });
    }

    /**
     * Called from the dialog's show and dismiss events.
     */
    public interface OnInnerLinkAddressDialogListener {
        public void onDialogShow();
        public void onDialogDismiss();
    }

}
