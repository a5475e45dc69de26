/*
 * Drives the message list screen: it fetches messages through MessageClient, filters and counts
 * them, and reports the results to a MessageView. Clicking a message marks it read and may open
 * the linked document. Opening is a chain of asynchronous SearchClient callbacks: a path lookup,
 * then for files a lookup of the parent folder and a doc-type query, ending in a Five_MainActivity
 * launch that carries the item. Each nested callback holds its enclosing callback so it can reach
 * the presenter's view, context and client and the original path and name. Every error callback in
 * that chain hides the loading indicator, and most of them pick a toast by error code.
 */
package com.lanmeto.anyshare.messagelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.MessageClient;
import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.Five_MessageInfo;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.utils.BadgeUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class MessagePresenter {


    /**
     * Minimum interval (ms) between two openFile requests.
     */
    public static final int REQUEST_INTERVAL_MS = 2000;
    /** Timestamp of the last openFile request (System.currentTimeMillis). */
    private long lastRequestTime = 0;

    /**
     * Receives loading-state, list and error callbacks; the nested open callbacks reach it through
     * presenter.
     */
    MessageView view;
    Context context;
    private MessageClient messageClient;
    /**
     * Used for every path lookup and doc-type query in the open chain.
     */
    SearchClient fileClient;

    public MessagePresenter(MessageView view, Context context, MessageClient messageClient) {
        this.view = view;
        this.context = context;
        this.messageClient = messageClient;
        // Built once from the stored user id, token, domain and the "eacp"/"efast" ports, with
        // TransportConfig defaults for the ports; this instance keeps the values it was built
        // with.
        fileClient = new SearchClient(
                context, AppPreferences.getUserId(context),
                AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
    }

    /** Load messages from server, keep types below 5 and type 28, update badge. */
    public void loadMessages() {
        // Offline, nothing is shown: no loading indicator and no view callback.
        if (!NetworkUtils2.isNetworkAvailable(context))
            return;
        view.showLoading();
        messageClient.getMessages(new MessageClient.MessageListCallback() {
            @Override
            public void onSuccess(ArrayList<Five_MessageInfo> list) {
                view.hideLoading();
                int unreadMsgCount = 0;
                ArrayList<Five_MessageInfo> mList = new ArrayList<>();
                // Reverses the list it was given in place, so mList keeps the reversed order.
                Collections.reverse(list);
                for (Five_MessageInfo info : list) {
                    // Keeps types below 5 plus type 28: types 3 and 28 are kept, types 5 and 12
                    // dropped. Unread messages are counted only among the kept ones.
                    if (info.getType() >= 5 && info.getType() != 28) {
                    } else {
                        mList.add(info);
                        if (!info.isIsread()) {
                            unreadMsgCount++;
                        }
                    }
                }
                AppPreferences.setIntValue("unread_message_num", unreadMsgCount, context);
                // The badge reads back the value just stored, with the same count as fallback.
                BadgeUtil.setBadgeCount(AppPreferences.getIntValue("unread_message_num", unreadMsgCount, context));
                view.showMessages(mList);
            }

            @Override
            public void onFailure(FileInfo info) {
                view.hideLoading();
                view.showError(info);
            }
        });
    }

    /** Handles a message click: marks unread messages read, then opens the linked document. */
    public void handleAction(boolean isRead, int type, JSONArray msgIds, int index, String path, boolean isfolder) {
        if (!NetworkUtils2.isNetworkAvailable(context))
            return;
        view.showLoading();
        if (isRead) {
            // Odd types and type 28 open a document: type 3 opens, type 2 only hides the loading
            // indicator.
            if (type % 2 == 1 || type == 28) {
                openFile(path, isfolder);
            } else {
                view.hideLoading();
            }
        } else {
            // Unread messages are marked read first; the document opens only after the
            // server confirms.
            messageClient.markMessagesRead(msgIds, new MessageClient.MessageReadCallback() {
                @Override
                public void onSuccess() {
                    // With a path, the row is marked read before the open starts; with an empty
                    // path it is only marked read.
                    if (path.length() > 0) {
                        view.showMessagesRead(index);
                        if (type % 2 == 1 || type == 28) {
                            openFile(path, isfolder);
                        } else {
                            view.hideLoading();
                        }
                    } else {
                        view.hideLoading();
                        view.showMessagesRead(index);
                    }
                }

                @Override
                public void onFailure(FileInfo fileInfo) {
                    view.hideLoading();
                    // The toast text is the name field of the failure info.
                    ToastUtils2.showToast(context, fileInfo.name);
                }
            });
        }
    }

    /** Opens a doc by path, launches viewer. */
    public void openFile(String path, boolean isfolder) {
        long now = System.currentTimeMillis();
        // Example: a request at 10000 ms followed by one at 11500 ms differs by 1500, which is at
        // most 2000, so the second is dropped and the loading indicator hidden. Math.abs also
        // rejects a clock that moved back by no more than 2000 ms.
        if (Math.abs(now - lastRequestTime) <= REQUEST_INTERVAL_MS) {
            view.hideLoading();
            return;
        }
        // Only accepted requests move the timestamp, so dropped ones do not extend the wait.
        lastRequestTime = now;
        // The name shown in toasts is the last path segment: "/a/b/c.doc" gives "c.doc"; a path
        // without '/' is used whole.
        String docname = path.substring(path.lastIndexOf('/') + 1);
        fileClient.getDocInfoByPath(path, new OpenPathCallback(this, path, isfolder, docname));
    }

    /** Static helper: unread badge count */
    public static interface UnreadCountListener { void onCount(int unreadCount); }

    /**
     * Same keep rule as loadMessages but without reversing or touching any view. On failure the
     * listener is never called.
     */
    public static void loadUnreadCount(Context ctx, MessageClient mc, final UnreadCountListener listener) {
        mc.getMessages(new MessageClient.MessageListCallback() {
            @Override
            public void onSuccess(ArrayList<Five_MessageInfo> list) {
                int count = 0;
                for (Five_MessageInfo info : list) {
                    if ((info.getType() < 5 || info.getType() == 28) && !info.isIsread()) {
                        count++;
                    }
                }
                listener.onCount(count);
            }
            @Override
            public void onFailure(FileInfo fileInfo) { }
        });
    }

    // ── Inner callback classes ──
    class OpenPathCallback implements SearchClient.ItemCallback {
        /**
         * Carries the request's path, folder flag and display name to every nested callback.
         */
        final MessagePresenter presenter; final String path; final boolean isFolder; final String name;
        OpenPathCallback(MessagePresenter p, String path, boolean isFolder, String name) { this.presenter = p; this.path = path; this.isFolder = isFolder; this.name = name; }

        @Override
        public void onSuccess(Five_ANObjectItem anObjectItem) {
            String file_docid = anObjectItem.docid;
            // A non-negative size takes the file branch; size -1 is handled as a folder, the same
            // marker ParentFolderOpenCallback writes.
            if (anObjectItem.size > -1) {
                // The path must contain '/': "/a/b/c.doc" gives "/a/b", the folder then looked up.
                String parentPath = path.substring(0, path.lastIndexOf('/'));
                presenter.fileClient.getDocInfoByPath(parentPath, new FileLookupCallback(this, parentPath, file_docid, anObjectItem));
            } else {
                // A folder needs no parent lookup and goes straight to its doc type.
                presenter.fileClient.getDocType(anObjectItem.docid, new FolderOpenCallback(this, anObjectItem));
            }
        }

        @Override
        public void onError(FileInfo fileInfo) {
            presenter.view.hideLoading();
            if (fileInfo != null) {
                int errorcode = fileInfo.kind;
                // Missing object, no permission, or a classification level below the document's
                // all give the not-found toast, worded for a folder or a file by isFolder.
                if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorcode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorcode || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorcode || ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL == errorcode) {
                    if (isFolder) ToastUtils2.showResourceToast(presenter.context, R.string.message_open_folder_fail_by_noexit, name);
                    else ToastUtils2.showResourceToast(presenter.context, R.string.message_open_file_fail_by_noexit, name);
                } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorcode) {
                    ToastUtils2.showToastSafely(presenter.context, R.string.search_inner_service_no_support);
                } else if (NetworkUtils2.isNetworkAvailable(presenter.context)) {
                    ToastUtils2.showToast(presenter.context, fileInfo.name);
                }
            }
        }

        /**
         * Receives the parent folder's item; docid is the target file's id and item is the file's
         * own item.
         */
        class FileLookupCallback implements SearchClient.ItemCallback {
            final OpenPathCallback openPath; final String parentPath; final String docid; final Five_ANObjectItem item;
            FileLookupCallback(OpenPathCallback op, String pp, String d, Five_ANObjectItem item) { this.openPath = op; this.parentPath = pp; this.docid = d; this.item = item; }

            @Override
            public void onSuccess(Five_ANObjectItem anObjectItem) {
                // The doc type queried here is the parent folder's, and that parent item is what
                // gets launched.
                openPath.presenter.fileClient.getDocType(anObjectItem.docid, new DocTypeOpenFileCallback(this, anObjectItem));
            }

            @Override
            public void onError(FileInfo fileInfo) {
                openPath.presenter.view.hideLoading();
                if (fileInfo != null) {
                    int errorcode = fileInfo.kind;
                    if (ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorcode) {
                        openPath.presenter.fileClient.getDocType(item.docid, new ParentFolderOpenCallback(this));
                    } else if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorcode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorcode) {
                        if (openPath.isFolder) ToastUtils2.showResourceToast(openPath.presenter.context, R.string.message_open_folder_fail_by_noexit, openPath.name);
                        else ToastUtils2.showResourceToast(openPath.presenter.context, R.string.message_open_file_fail_by_noexit, openPath.name);
                    } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorcode) {
                        ToastUtils2.showToastSafely(openPath.presenter.context, R.string.search_inner_service_no_support);
                    } else if (NetworkUtils2.isNetworkAvailable(openPath.presenter.context)) {
                        ToastUtils2.showToast(openPath.presenter.context, fileInfo.name);
                    }
                }
            }

            class DocTypeOpenFileCallback implements SearchClient.DocTypeCallback {
                final FileLookupCallback fileLookup; final Five_ANObjectItem item;
                DocTypeOpenFileCallback(FileLookupCallback fl, Five_ANObjectItem item) { this.fileLookup = fl; this.item = item; }

                @Override
                public void onSuccess(String doctype) {
                    // The activity gets tag 1, the parent path, the file's docid and the parent
                    // item as the serialized "anObjectItem".
                    item.doctype = doctype;
                    // Inner location is set before the launch.
                    AppPreferences.setInnerLocation(fileLookup.openPath.presenter.context, true);
                    Intent it = new Intent(fileLookup.openPath.presenter.context, Five_MainActivity.class);
                    it.putExtra("tag", 1); it.putExtra("parentPath", fileLookup.parentPath); it.putExtra("file_docid", fileLookup.docid);
                    Bundle bd = new Bundle(); bd.putSerializable("anObjectItem", item); it.putExtras(bd);
                    fileLookup.openPath.presenter.context.startActivity(it);
                }

                @Override
                public void onError(FileInfo fileInfo) {
                    fileLookup.openPath.presenter.view.hideLoading();
                    if (fileInfo != null) {
                        int errorcode = fileInfo.kind;
                        // At this stage no-permission is reported as not found, unlike the
                        // fallback taken during the parent lookup.
                        if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorcode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorcode || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorcode) {
                            if (fileLookup.openPath.isFolder) ToastUtils2.showResourceToast(fileLookup.openPath.presenter.context, R.string.message_open_folder_fail_by_noexit, fileLookup.openPath.name);
                            else ToastUtils2.showResourceToast(fileLookup.openPath.presenter.context, R.string.message_open_file_fail_by_noexit, fileLookup.openPath.name);
                        } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorcode) {
                            ToastUtils2.showToastSafely(fileLookup.openPath.presenter.context, R.string.search_inner_service_no_support);
                        } else if (NetworkUtils2.isNetworkAvailable(fileLookup.openPath.presenter.context)) {
                            ToastUtils2.showToast(fileLookup.openPath.presenter.context, fileInfo.name);
                        }
                    }
                }
            }

            class ParentFolderOpenCallback implements SearchClient.DocTypeCallback {
                final FileLookupCallback fileLookup;
                ParentFolderOpenCallback(FileLookupCallback fl) { this.fileLookup = fl; }

                @Override
                public void onSuccess(String doctype) {
                    // Turns the file's item into its parent: docid "a/b/c" becomes "a/b", path
                    // "/x/y/f.doc" gives docname "y", and size -1 marks it as a folder.
                    fileLookup.item.doctype = doctype; fileLookup.item.isTrueFolder = false;
                    int endindex = fileLookup.item.docid.lastIndexOf("/");
                    fileLookup.item.docid = fileLookup.item.docid.substring(0, endindex);
                    String parentPath = fileLookup.openPath.path.substring(0, fileLookup.openPath.path.lastIndexOf('/'));
                    fileLookup.item.docname = parentPath.substring(parentPath.lastIndexOf('/') + 1); fileLookup.item.size = -1;
                    AppPreferences.setInnerLocation(fileLookup.openPath.presenter.context, true);
                    Intent it = new Intent(fileLookup.openPath.presenter.context, Five_MainActivity.class);
                    // Same extras as DocTypeOpenFileCallback, so the activity receives the same
                    // shape either way.
                    it.putExtra("tag", 1); it.putExtra("parentPath", fileLookup.parentPath); it.putExtra("file_docid", fileLookup.docid);
                    Bundle bd = new Bundle(); bd.putSerializable("anObjectItem", fileLookup.item); it.putExtras(bd);
                    fileLookup.openPath.presenter.context.startActivity(it);
                }

                @Override
                public void onError(FileInfo fileInfo) {
                    fileLookup.openPath.presenter.view.hideLoading();
                    if (fileInfo != null) {
                        int errorcode = fileInfo.kind;
                        if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorcode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorcode || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorcode) {
                            if (fileLookup.openPath.isFolder) ToastUtils2.showResourceToast(fileLookup.openPath.presenter.context, R.string.message_open_folder_fail_by_noexit, fileLookup.openPath.name);
                            else ToastUtils2.showResourceToast(fileLookup.openPath.presenter.context, R.string.message_open_file_fail_by_noexit, fileLookup.openPath.name);
                        } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorcode) {
                            ToastUtils2.showToastSafely(fileLookup.openPath.presenter.context, R.string.search_inner_service_no_support);
                        } else if (NetworkUtils2.isNetworkAvailable(fileLookup.openPath.presenter.context)) {
                            ToastUtils2.showToast(fileLookup.openPath.presenter.context, fileInfo.name);
                        }
                    }
                }
            }
        }

        /**
         * Opens a folder target, passing its own path as parentPath and no file_docid.
         */
        class FolderOpenCallback implements SearchClient.DocTypeCallback {
            final OpenPathCallback openPath; final Five_ANObjectItem item;
            FolderOpenCallback(OpenPathCallback op, Five_ANObjectItem item) { this.openPath = op; this.item = item; }

            @Override
            public void onSuccess(String doctype) {
                // The doc type is stored on the folder's item before it is serialized into the
                // intent.
                item.doctype = doctype;
                AppPreferences.setInnerLocation(openPath.presenter.context, true);
                Intent it = new Intent(openPath.presenter.context, Five_MainActivity.class);
                it.putExtra("tag", 1); it.putExtra("parentPath", openPath.path);
                Bundle bd = new Bundle(); bd.putSerializable("anObjectItem", item); it.putExtras(bd);
                openPath.presenter.context.startActivity(it);
            }

            @Override
            public void onError(FileInfo fileInfo) {
                openPath.presenter.view.hideLoading();
                if (fileInfo != null) {
                    int errorcode = fileInfo.kind;
                    if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorcode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorcode || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == errorcode) {
                        if (openPath.isFolder) ToastUtils2.showResourceToast(openPath.presenter.context, R.string.message_open_folder_fail_by_noexit, openPath.name);
                        else ToastUtils2.showResourceToast(openPath.presenter.context, R.string.message_open_file_fail_by_noexit, openPath.name);
                    } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorcode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorcode) {
                        ToastUtils2.showToastSafely(openPath.presenter.context, R.string.search_inner_service_no_support);
                    } else if (NetworkUtils2.isNetworkAvailable(openPath.presenter.context)) {
                        ToastUtils2.showToast(openPath.presenter.context, fileInfo.name);
                    }
                }
            }
        }
    }
}
