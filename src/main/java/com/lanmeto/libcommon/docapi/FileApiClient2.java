/*
 * Posts JSON requests to a document server's /v1 endpoints for listings, moves, copies, renames,
 * deletes, locks, links, comments and permission checks, and reports each outcome through its own
 * small callback interface. Every request URL comes from one of two static format strings, filled
 * with host, a port, a service name, a method name and, for USER_URL_FORMAT, the user and token
 * ids given to the constructor. Responses arrive on TextHttpResponseHandler callbacks; most bodies
 * are parsed with org.json or Gson, and most transport errors become FileInfo objects through
 * ResponseErrorParser. All calls share one AsyncHttpClient, so a timeout set by one method stays
 * in force for later ones. The link methods chain their requests: getLinkDetail may call openLink,
 * both hand off to resolveHttpsAndLink, and that calls buildLinkUrl.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.DocInfo;
import com.lanmeto.libcommon.zfive.bean.DocRevisionInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.QuotaInfo;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件操作接口
 */
public class FileApiClient2 {

    /**
     * Passed to AsyncHttpClient.post for requests that carry a JSON body, and to
     * ResponseErrorParser whenever a failure is converted into a FileInfo.
     */
    private Context context;
    private String host;
    /**
     * Port for the dir, file and link services; httpsPort is used for entrydoc, auth, auth1,
     * quota, redirect, autolock and perm1. The scheme comes from the URL formats, not from the
     * port, so either port can be paired with http or https.
     */
    private String port;
    private String httpsPort;
    /**
     * One client serves every request. applyTimeout changes its settings in place, so a method
     * that sets no timeout of its own runs with whatever value the previous caller applied.
     */
    private AsyncHttpClient httpClient;
    /**
     * Inserted into every USER_URL_FORMAT query string; checkPermission also sends it in the JSON
     * body.
     */
    private String userId;
    private String tokenId;

    private static String USER_URL_FORMAT = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
    /**
     * Same layout without credentials; only the auth1 getconfig requests use it.
     */
    private static String URL_FORMAT = "http://%s:%s/v1/%s?method=%s";
    /**
     * Handles kept so that cancelDocInfoRequest, cancelListRequest and cancelChildListRequest can
     * abort a request. Each new call overwrites its handle, so only the most recent request of
     * each kind can be cancelled.
     */
    private RequestHandle docInfoRequest;
    private RequestHandle listRequest;
    private RequestHandle childListRequest;

    /**
     * 3 s is used for quick lookups and single edits, and 15 s for listings, entry docs, copies,
     * deletes and comments. moveFile applies its own 30 s value instead.
     */
    private static final int SHORT_TIMEOUT_MS = 3000, LONG_TIMEOUT_MS = 15000;

    /**
     * 构造方法
     *
     * @param context          上下文
     * @param userId           用户标识
     * @param tokenId          手牌密钥
     * @param host             节点服务器地址
     * @param https_ServerPort https服务端口号
     * @param http_ServerPort  http服务端口号
     */
    public FileApiClient2(Context context, String userId, String tokenId, String host, String https_ServerPort, String http_ServerPort) {
        super();
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.httpsPort = https_ServerPort;
        this.port = http_ServerPort;
        this.context = context;
        // The client starts with the 3 s timeout and sends User-Agent Android on every request.
        httpClient = new AsyncHttpClient();
        httpClient.addHeader("User-Agent", "Android");
        this.applyTimeout(SHORT_TIMEOUT_MS);

        // The preference defaults to true, so both formats switch to https unless it has been
        // stored as false. Because the formats are static, the client constructed most recently
        // decides the scheme for all instances.
        boolean https_support_old_ver = AppPreferences.getBooleanValue("https_support_old_ver", true, context);
        if (https_support_old_ver) {
            USER_URL_FORMAT = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            URL_FORMAT = "https://%s:%s/v1/%s?method=%s";
        } else {
            USER_URL_FORMAT = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            URL_FORMAT = "http://%s:%s/v1/%s?method=%s";
        }

        //添加Https支持
        httpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    /**
     * Does nothing until getDocInfo has run once. cancel(true) allows the running request thread
     * to be interrupted.
     */
    public void cancelDocInfoRequest() {
        if (docInfoRequest != null)
            docInfoRequest.cancel(true);
    }

    /**
     * onSuccess receives the adjusted items together with the raw docinfos JSON text. onFailure's
     * Exception is null when the body arrived but could not be parsed.
     */
    public interface DocInfoCallback {
        void onSuccess(ArrayList<Five_ANObjectItem> aNObjList, String jsonDocInfos);

        void onFailure(Exception error, FileInfo fileInfo);
    }

    /**
     * Posts dir/list for docId, sorted by time in descending order with attr set to true, and
     * returns directories and then files as DocInfo objects. It matches listDirectory except that
     * the handle goes into childListRequest, so the two listings can be cancelled separately.
     */
    public void listDirectoryItems(String docId, final ListCallback callback) {
        // Sets the shared client to 15 s; later calls that set no timeout keep this value.
        this.applyTimeout(LONG_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "dir", "list", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("by", "time");
            jsonObject.put("sort", "desc");
            jsonObject.put("attr", true);
        } catch (JSONException e) {

        }

        StringEntity stringEntity = null;
        try {
            // Java guarantees that the UTF-8 charset exists, so the entity is built and the empty
            // catch below is not reached in practice.
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        childListRequest = httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Only status 200 is handled here; any other success status reaches neither
                // callback method.
                if (i == HttpStatus.SC_OK) {
                    try {
                        ArrayList<DocInfo> docInfosExtra = new ArrayList<DocInfo>();
                        JSONObject jsonObject = new JSONObject(s);
                        // Both arrays are required. A response that lacks either key throws, and
                        // that is reported as a failure carrying the fixed name text.
                        JSONArray dirs = jsonObject.getJSONArray("dirs");
                        JSONArray files = jsonObject.getJSONArray("files");

                        // Directories are added first and files after them, each group in server
                        // order. For example, 2 dirs and 3 files give a list of 5 entries, with
                        // the dirs at indices 0 and 1.
                        int dirCount = dirs.length();
                        int j;
                        for (j = 0; j < dirCount; j++) {
                            DocInfo docInfo = new DocInfo(dirs.getJSONObject(j));
                            docInfosExtra.add(docInfo);
                        }
                        int fileCount = files.length();
                        for (j = 0; j < fileCount; j++) {
                            DocInfo docInfo = new DocInfo(files.getJSONObject(j));
                            docInfosExtra.add(docInfo);
                        }
                        if (callback != null)
                            callback.onSuccess(docInfosExtra);
                    } catch (JSONException e) {
                        if (callback != null) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.name = "get Filelist failure";
                            callback.onFailure(fileInfo);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                if (callback != null) {
                    // ResponseErrorParser builds the failure info from the error body and the
                    // throwable.
                    FileInfo fileInfo = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(fileInfo);
                }
            }
        });
    }

    /**
     * Fetches the user's entry documents from entrydoc/get on the HTTPS port, with no request
     * body. Gson then deserializes the docinfos array into Five_ANObjectItem objects.
     */
    public void getDocInfo(final DocInfoCallback callback) {
        this.applyTimeout(LONG_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, httpsPort, "entrydoc", "get", userId, tokenId);
        docInfoRequest = httpClient.post(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (i == HttpStatus.SC_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getString returns the array as JSON text. Gson parses that text, and the
                        // same text is also passed unchanged to onSuccess.
                        String docinfo = jsonObject.getString("docinfos");
                        java.lang.reflect.Type type = new TypeToken<LinkedList<Five_ANObjectItem>>() {
                        }.getType();
                        LinkedList<Five_ANObjectItem> list = new Gson().fromJson(docinfo, type);
                        ArrayList<Five_ANObjectItem> aNObjList = new ArrayList<Five_ANObjectItem>();
                        // For each item, setAttrState runs first; then modified is copied into
                        // mModified and typename into typeName before the item is added.
                        for (Five_ANObjectItem anObjectItem : list) {
                            anObjectItem.setAttrState();
                            anObjectItem.mModified = anObjectItem.modified;
                            anObjectItem.typeName = anObjectItem.typename;
                            // A view_doctype of 11 becomes 29 (11 + 18); every other value is kept
                            // as received.
                            if ((anObjectItem.view_doctype == 11))
                                anObjectItem.view_doctype += 18;
                            aNObjList.add(anObjectItem);
                        }
                        if (callback != null) {
                            callback.onSuccess(aNObjList, docinfo);
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            FileInfo file = new FileInfo();
                            file.name = "get File failure";
                            // A parse failure passes a null Exception together with a FileInfo
                            // that names the failure.
                            callback.onFailure(null, file);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    // The original throwable is passed on together with the parsed error info.
                    callback.onFailure((Exception) throwable, file);
                }
            }
        });
    }

    /**
     * Shared by listDirectory and listDirectoryItems; onSuccess gets directories first, then
     * files.
     */
    public interface ListCallback {
        void onSuccess(ArrayList<DocInfo> docInfos);

        void onFailure(FileInfo error);
    }

    /**
     * Sends the same request with the same parsing as listDirectoryItems, but stores the handle in
     * listRequest for cancelListRequest.
     */
    public void listDirectory(String docId, final ListCallback callback) {
        this.applyTimeout(LONG_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "dir", "list", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("by", "time");
            jsonObject.put("sort", "desc");
            jsonObject.put("attr", true);
        } catch (JSONException e) {

        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        listRequest = httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // As in listDirectoryItems, a success status other than 200 produces no callback.
                if (i == HttpStatus.SC_OK) {
                    try {
                        ArrayList<DocInfo> docInfosExtra = new ArrayList<DocInfo>();
                        JSONObject jsonObject = new JSONObject(s);
                        // Missing dirs or files keys are reported as onFailure with the fixed "get
                        // Filelist failure" name.
                        JSONArray dirs = jsonObject.getJSONArray("dirs");
                        JSONArray files = jsonObject.getJSONArray("files");

                        int dirCount = dirs.length();
                        int j;
                        for (j = 0; j < dirCount; j++) {
                            DocInfo docInfo = new DocInfo(dirs.getJSONObject(j));
                            docInfosExtra.add(docInfo);
                        }
                        int fileCount = files.length();
                        for (j = 0; j < fileCount; j++) {
                            DocInfo docInfo = new DocInfo(files.getJSONObject(j));
                            docInfosExtra.add(docInfo);
                        }
                        if (callback != null)
                            callback.onSuccess(docInfosExtra);
                    } catch (JSONException e) {
                        if (callback != null) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.name = "get Filelist failure";
                            callback.onFailure(fileInfo);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                if (callback != null) {
                    FileInfo fileInfo = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(fileInfo);
                }
            }
        });
    }

    /**
     * Aborts the latest listDirectoryItems request if there is one.
     */
    public void cancelChildListRequest() {
        if (childListRequest != null)
            childListRequest.cancel(true);
    }

    /**
     * Aborts the latest listDirectory request if there is one.
     */
    public void cancelListRequest() {
        if (listRequest != null)
            listRequest.cancel(true);
    }

    /**
     * Filled by getDocAttributes with docid, name and modified time only.
     */
    public interface AttributeCallback {
        void onSuccess(Five_ANObjectItem aNObjectItem);

        void onFailure(FileInfo fileInfo);
    }

    public interface ServerTimeCallback {
        void onSuccess(String time);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * getUserQuota reports a body that QuotaInfo cannot parse as onFailure with the name "error".
     */
    public interface QuotaCallback {
        void onSuccess(QuotaInfo quotaInfo);

        void onFailure(FileInfo error);
    }

    /**
     * onFailure may receive null when the config body lacks a readable enable_doc_comment value.
     */
    public interface DocCommentCallback {
        void onSuccess(boolean enabled);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * isDirLocked reports parse failures as onSuccess(false), not through onFailure.
     */
    public interface LockedCallback {
        void onSuccess(boolean locked);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * isDirExist is read from the response only when the delete type is "dir"; otherwise it is
     * false.
     */
    public interface DeleteCallback {
        void onSuccess(boolean isDirExist);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * name is non-null only when copyFile was called with onDuplicate 2.
     */
    public interface CopyCallback {
        void onSuccess(String docId, String name);

        void onFailure(FileInfo fileInfo);
    }

    public interface LinkCallback {
        void onSuccess(String linkUrl);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * renameFile always passes null as rev.
     */
    public interface RenameCallback {
        void onSuccess(String rev);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * createDir passes the whole raw response body here, not a value extracted from it.
     */
    public interface CreateDirCallback {
        void onSuccess(String docid);

        void onFailure(FileInfo fileInfo);
    }

    public interface MetadataCallback {
        void onSuccess(DocRevisionInfo docRevisionInfo);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * name is non-null only when moveFile was called with onduplicate 2; the boolean is read only
     * for type "dir".
     */
    public interface MoveCallback {
        void onSuccess(String docId, String name, boolean isdirexisst);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * Receives the server's watertype integer unchanged.
     */
    public interface WatermarkCallback {
        void onSuccess(int i);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * getComments passes the raw response body as the comments string.
     */
    public interface GetCommentsCallback {
        void onSuccess(String comments);
        void onFailure(FileInfo fileInfo);
    }

    public interface SubmitCommentCallback {
        void onSuccess();
        void onFailure(FileInfo fileInfo);
    }

    public interface DeleteCommentCallback {
        void onSuccess();
        void onFailure(FileInfo fileInfo);
    }

    /**
     * checkPermission calls onSuccess for result 0, onDenied for any other result, and onError for
     * request or parse failures.
     */
    public interface PermissionCallback {
        void onSuccess();
        void onDenied();
        void onError(FileInfo fileInfo);
    }

    /**
     * Reads the server config from auth1/getconfig, which carries no credentials, and reports its
     * enable_doc_comment flag. No timeout is applied here, so the client's current setting is
     * used.
     */
    public void isDocCommentEnabled(final DocCommentCallback callback) {
        String url = String.format(URL_FORMAT, host, httpsPort, "auth1", "getconfig");
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (i == HttpStatus.SC_OK) {
                    boolean enabled = false;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A missing or non-boolean flag counts as a parse failure, so onFailure
                        // receives null rather than onSuccess receiving false.
                        enabled = jsonObject.getBoolean("enable_doc_comment");
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                        // The return stops a parse failure from also reporting success.
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(enabled);
                    }
                }
            }
        });
    }

    /**
     * Reports the time field text exactly as the server sends it. callback is used without a null
     * check, so it must be non-null. Any success status is parsed, not only 200.
     */
    public void getServerTime(final ServerTimeCallback callback) {
        String url = String.format(USER_URL_FORMAT, host, httpsPort, "auth", "servertime", userId, tokenId);
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                callback.onFailure(file);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String time = jsonObject.getString("time");
                    callback.onSuccess(time);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * QuotaInfo parses the whole body itself. No status check is made, so any success response is
     * handed to QuotaInfo.
     */
    public void getUserQuota(final QuotaCallback callback) {
        String url = String.format(USER_URL_FORMAT, host, httpsPort, "quota", "getuserquota", userId, tokenId);
        httpClient.post(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    QuotaInfo quotaInfo = new QuotaInfo(s);
                    if (callback != null)
                        callback.onSuccess(quotaInfo);
                } catch (JSONException e) {
                    if (callback != null) {
                        FileInfo file = new FileInfo();
                        file.name = "error";
                        callback.onFailure(file);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }
        });
    }

    /**
     * Looks up an existing link for docId. An empty link makes openLink request one; a non-empty
     * link goes to resolveHttpsAndLink to become a full URL. Either way the result arrives through
     * later chained requests, not through this response.
     */
    public void getLinkDetail(String docId, final boolean shouldMakeFullLink, final LinkCallback callback) {
        String url = String.format(USER_URL_FORMAT, host, port, "link", "getdetail", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
        } catch (JSONException e) {

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }
        httpClient.post(this.context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString needs the key to be present, so a missing link field becomes
                    // onFailure(null). A present but empty value leads to openLink.
                    String link = jsonObject.getString("link");
                    if (TextUtils.isEmpty(link)) {
                        // openLink runs only when a callback exists, so with a null callback the
                        // chain ends here.
                        if (callback != null)
                            openLink(docId, callback);
                    } else {
                        resolveHttpsAndLink(link, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure(null);
                }
            }
        });
    }

    /**
     * Posts link/open for docId. There is no further fallback: an empty link in the reply is
     * reported as onFailure(null), so callback must be non-null on that path.
     */
    protected void openLink(String docId, final LinkCallback callback) {
        String url = String.format(USER_URL_FORMAT, host, port, "link", "open", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
        } catch (JSONException e) {

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String link = jsonObject.getString("link");
                    if (TextUtils.isEmpty(link)) {
                        callback.onFailure(null);
                    } else {
                        resolveHttpsAndLink(link, callback);
                    }
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    public void buildLinkUrl(final String link, final boolean https, final LinkCallback callback) {
        String url = String.format(USER_URL_FORMAT, host, httpsPort, "redirect", "gethostinfo", userId, tokenId);
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String hostname = jsonObject.getString("host");
                    String fullLink;
                    if (https) {
                        String portHttps = jsonObject.getString("https_port");
                        fullLink = new StringBuffer("https://").append(hostname).append(":").
                                append(portHttps).append("/link/").
                                append(link).toString();
                    } else {
                        String portHttp = jsonObject.getString("port");
                        fullLink = new StringBuffer("http://").append(hostname).append(":").
                                append(portHttp).append("/link/").
                                append(link).toString();
                    }

                    if (callback != null) {
                        callback.onSuccess(fullLink);
                    }
                } catch (JSONException e) {
                    callback.onFailure(null);
                }

            }
        });
    }

    /**
     * Decides the link's scheme from the server config and then chains to buildLinkUrl, so a link
     * needs three requests in total when it already exists.
     */
    private void resolveHttpsAndLink(final String link, final LinkCallback callback) {
        String url = String.format(URL_FORMAT, host, httpsPort, "auth1", "getconfig");
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // A success status other than 200 reaches neither callback method.
                if (i == HttpStatus.SC_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        boolean https = false;
                        try {
                            // A missing or non-boolean https key leaves the flag false instead of
                            // failing the whole chain.
                            https = jsonObject.getBoolean("https");//support https
                        } catch (JSONException e) {
                        }
                        // When the config reports no HTTPS but this client's httpsPort is "9999",
                        // the link is built with HTTPS anyway.
                        if (!https && "9999".equals(httpsPort)) {
                            https = true;
                        }
                        // Chains the second request from inside this response; the callback then
                        // receives buildLinkUrl's outcome.
                        buildLinkUrl(link, https, callback);

                    } catch (JSONException e) {
                        callback.onFailure(null);
                    }

                }
            }
        });
    }

    /**
     * Posts dir/checkwatermark with the 3 s timeout and passes the watertype integer to onSuccess.
     * callback is used without null checks, so it must be non-null.
     */
    public void getWatermarkType(String docId, final WatermarkCallback callback) {
        this.applyTimeout(SHORT_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "dir", "checkwatermark", userId, tokenId);
        StringEntity stringEntity = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);

            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            callback.onFailure(null);
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                callback.onFailure(file);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                int watermarkType = 0;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing or non-integer watertype is reported as onFailure(null).
                    watermarkType = jsonObject.getInt("watertype");
                    callback.onSuccess(watermarkType);
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * Posts dir/attribute with the 3 s timeout and builds an item from the reply; only name and
     * modified are read from the response.
     */
    public void getDocAttributes(String docId, final AttributeCallback callback) {
        this.applyTimeout(SHORT_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "dir", "attribute", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
        } catch (JSONException e) {

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (i == HttpStatus.SC_OK) {
                    try {
                        JSONObject jsonObjectChild = new JSONObject(s);
                        Five_ANObjectItem item = new Five_ANObjectItem();
                        // docid is taken from the request argument, and size is set to -1 rather
                        // than read from the response.
                        item.docid = docId;
                        item.docname = jsonObjectChild.getString("name");
                        item.size = -1;
                        item.mModified = jsonObjectChild.getLong("modified");

                        callback.onSuccess(item);
                    } catch (JSONException e) {
                        // A parse error goes through ResponseErrorParser with the raw body and the
                        // JSONException.
                        FileInfo file = ResponseErrorParser.getInstance().parseError(s, e, context);
                        callback.onFailure(file);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                callback.onFailure(file);
            }
        });
    }

    /**
     * Posts file/metadata for a given docId and rev; DocRevisionInfo parses the 200 response body
     * itself.
     */
    public void getFileMetadata(String docId, String rev, final MetadataCallback callback) {
        this.applyTimeout(SHORT_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "file", "metadata", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("rev", rev);
        } catch (JSONException e) {

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (i == HttpStatus.SC_OK) {
                    try {
                        DocRevisionInfo docRevisionInfo = new DocRevisionInfo(s);
                        callback.onSuccess(docRevisionInfo);
                    } catch (JSONException e) {
                        FileInfo file = ResponseErrorParser.getInstance().parseError(s, e, context);
                        callback.onFailure(file);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                callback.onFailure(file);
            }
        });
    }

    /**
     * type becomes the service segment of the URL, as in dir/move or file/move, so one method
     * serves both files and directories. The 30 s timeout stays on the shared client after the
     * call.
     */
    public void moveFile(String type, String docId, String parentId, int onduplicate, final MoveCallback callback) {
        this.applyTimeout(30000);
        String url = String.format(USER_URL_FORMAT, host, port, type, "move", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("destparent", parentId);
            jsonObject.put("ondup", onduplicate);
        } catch (JSONException e) {

        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {

        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String docid = jsonObject.getString("docid");
                    boolean isdirexist = false;
                    // isdirexist is required only when type is "dir"; for other types it stays
                    // false and is not read.
                    if ("dir".equals(type)) {
                        isdirexist = jsonObject.getBoolean("isdirexist");
                    }
                    // With onduplicate 2 the response must also carry name, giving
                    // onSuccess(docid, name, flag); any other value, such as 1, gives
                    // onSuccess(docid, null, flag).
                    if (onduplicate == 2) {
                        String name = jsonObject.getString("name");
                        if (callback != null) {
                            callback.onSuccess(docid, name, isdirexist);
                        }
                    } else {
                        callback.onSuccess(docid, null, isdirexist);
                    }
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * Posts file/copy into remoteDirId with the 15 s timeout; the reply's docid is the id reported
     * to the callback.
     */
    public void copyFile(String docId, String remoteDirId, int onDuplicate, final CopyCallback callback) {
        this.applyTimeout(LONG_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "file", "copy", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("destparent", remoteDirId);
            jsonObject.put("ondup", onDuplicate);
        } catch (JSONException e) {

        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {

        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String docid = jsonObject.getString("docid");
                    // As in moveFile, only onDuplicate 2 reads the name field; otherwise null is
                    // passed.
                    if (onDuplicate == 2) {
                        String name = jsonObject.getString("name");
                        if (callback != null) {
                            callback.onSuccess(docid, name);
                        }
                    } else {
                        callback.onSuccess(docid, null);
                    }
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * Posts file/rename with the 3 s timeout.
     */
    public void renameFile(String docId, String name, int onDuplicate, final RenameCallback callback) {
        this.applyTimeout(SHORT_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "file", "rename", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("name", name);
            jsonObject.put("ondup", onDuplicate);
        } catch (JSONException e) {

        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {

        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Any success response is reported as onSuccess(null); the body is not read.
                if (callback != null) {
                    callback.onSuccess(null);
                }

            }
        });
    }

    /**
     * Queries autolock/getdirlockinfo on the HTTPS port with the 3 s timeout; callback must be
     * non-null.
     */
    public void isDirLocked(String docId, final LockedCallback callback) {
        this.applyTimeout(SHORT_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, httpsPort, "autolock", "getdirlockinfo", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
        } catch (JSONException e) {

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                callback.onFailure(file);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Only status 200 is handled; any other success status produces no callback.
                if (i == HttpStatus.SC_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        boolean islocked = jsonObject.getBoolean("islocked");
                        callback.onSuccess(islocked);
                    } catch (JSONException e) {
                        // A body that cannot be parsed or lacks islocked is treated as unlocked,
                        // not as an error.
                        callback.onSuccess(false);
                    }

                }
            }
        });
    }

    /**
     * type becomes the service segment, as in dir/delete or file/delete, and also decides whether
     * isdirexist is read.
     */
    public void deleteDoc(final String type, String docId, final DeleteCallback callback) {

        this.applyTimeout(LONG_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, type, "delete", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
        } catch (JSONException e) {

        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                if (callback != null) {
                    // Without an error body, the failure name is the throwable's message instead
                    // of parsed server detail.
                    if (s != null) {
                        FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                        callback.onFailure(file);
                    } else {
                        FileInfo file = new FileInfo();
                        file.name = throwable.getMessage();
                        callback.onFailure(file);
                    }
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (callback != null) {
                    boolean isdirExisst = false;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if ("dir".equals(type)) {
                            isdirExisst = jsonObject.getBoolean("isdirexist");

                        }
                        callback.onSuccess(isdirExisst);
                    } catch (JSONException e) {
                        // A parse failure still reports success, with isDirExist false.
                        callback.onSuccess(isdirExisst);
                    }
                }
            }
        });
    }

    /**
     * Posts autolock/getlockinfo on the HTTPS port. No timeout is set here, so the client's
     * current value applies.
     */
    public void getLockInfo(String docId, final LockInfoCallback callback) {
        String url = String.format(USER_URL_FORMAT, host, httpsPort, "autolock", "getlockinfo", userId, tokenId);
        StringEntity stringEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException | JSONException e) {
        }
        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String lockeraccount = jsonObject.getString("lockeraccount");
                    String lockername = jsonObject.getString("lockername");

                    if (callback != null) {

                        String lockerName = "";
                        // Prefers lockername, then lockeraccount, and falls back to an empty
                        // string. For example, an empty name and account "u1" give "u1". Both keys
                        // must still be present, because getString throws when a key is missing.
                        if (!TextUtils.isEmpty(lockername)) {
                            lockerName = lockername;
                        } else if (!TextUtils.isEmpty(lockeraccount)) {
                            lockerName = lockeraccount;
                        }

                        // The docId passed back is the request argument, not a value read from the
                        // response.
                        callback.onSuccess(docId, lockerName);
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * onSuccess's lockerName may be an empty string when the server gives neither a name nor an
     * account.
     */
    public interface LockInfoCallback {
        void onSuccess(String docId, String lockerName);

        void onFailure(FileInfo fileInfo);
    }

    /**
     * Posts dir/create under docId with the 3 s timeout and passes the raw response text to
     * onSuccess.
     */
    public void createDir(String docId, String name, int onDuplicate, final CreateDirCallback callback) {
        this.applyTimeout(SHORT_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "dir", "create", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("name", name);
            jsonObject.put("ondup", onDuplicate);
        } catch (JSONException e) {

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {

        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }
        });
    }

    /**
     * Sets the connect, response and overall timeouts to the same value on the shared client. The
     * change lasts until the next call to this method, so it also governs methods that never call
     * it.
     */
    private void applyTimeout(int timeoutMs) {
        httpClient.setConnectTimeout(timeoutMs);
        httpClient.setResponseTimeout(timeoutMs);
        httpClient.setTimeout(timeoutMs);
    }

    /**
     * Posts file/getcomment with the 15 s timeout and returns the body unparsed.
     */
    public void getComments(String docId, final GetCommentsCallback callback) {
        this.applyTimeout(LONG_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "file", "getcomment", userId, tokenId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
        } catch (JSONException e) {
        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }
        });
    }

    /**
     * Posts file/submitcomment; answertoid carries preCommentId, and a success response is
     * reported without reading its body.
     */
    public void submitComment(String docId, String preCommentId, String content,
                              final SubmitCommentCallback callback) {
        this.applyTimeout(LONG_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "file", "submitcomment", userId, tokenId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("answertoid", preCommentId);
            jsonObject.put("comment", content);
        } catch (JSONException e) {
        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Posts file/deletecomment with commentId as a JSON number; a success response is reported
     * without reading its body.
     */
    public void deleteComment(String docId, long commentId, final DeleteCommentCallback callback) {
        this.applyTimeout(LONG_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, port, "file", "deletecomment", userId, tokenId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
            jsonObject.put("commentid", commentId);
        } catch (JSONException e) {
        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                    callback.onFailure(file);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Posts perm1/check on the HTTPS port with the 3 s timeout and sends userid in the body as
     * well as the URL. callback must be non-null, since no null checks are made.
     */
    public void checkPermission(String docId, int perm, final PermissionCallback callback) {
        this.applyTimeout(SHORT_TIMEOUT_MS);
        String url = String.format(USER_URL_FORMAT, host, httpsPort, "perm1", "check", userId, tokenId);

        StringEntity stringEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("userid", userId);
            jsonObject.put("perm", perm);

            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");//解决中文乱码问题
        } catch (UnsupportedEncodingException | JSONException e) {
            callback.onError(null);
        }

        httpClient.post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                FileInfo file = ResponseErrorParser.getInstance().parseError(s, throwable, context);
                callback.onError(file);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // result 0 leads to onSuccess, and any other value, such as 1, leads to
                    // onDenied. A missing or non-integer result goes to onError(null).
                    if(jsonObject.getInt("result") == 0){
                        callback.onSuccess();
                    }else {
                        callback.onDenied();
                    }
                } catch (JSONException e) {
                    callback.onError(null);
                }
            }
        });
    }

}
