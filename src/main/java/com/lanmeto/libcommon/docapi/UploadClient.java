/*
 * Drives a chunked file upload against a document server through xUtils HttpUtils and reports each
 * stage to one listener. initMultiUpload registers the file and gets docid, rev and uploadid.
 * uploadPart then asks for a signed request for one part, and uploadChunks PUTs that part's bytes,
 * looping back to uploadPart with partNo + 1 while FileUtils reports more segments. completeUpload
 * is called from outside once the parts are done; its multipart reply holds a request that
 * sendAuthRequest replays, and sendUpload then finishes the upload and reports the modified time.
 * All calls share the host, port, user and token fields and the two handler handles that cancelAll
 * uses.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.utils.CustomUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.example.asacpubliclibrary.utils.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client is tied to one server, user and token, and every result goes to the single listener
 * field; the part callbacks cast that listener to UploadListener.
 */
public class UploadClient {

    /**
     * Set to true when an uploadPart request fails while a listener is attached; it is static, so
     * it is shared by every client, and nothing in this class resets it.
     */
    public static boolean partFailed;
    private HttpUtils httpUtils;
    /**
     * ip
     */
    private String host;

    /**
     * 端口号
     */
    private String port;
    private String extra;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * Token ID
     */
    private String tokenId;
    /**
     * 请求地址格式
     */
    private static String urlFormat = "http://%s:%s/v1/%s";
    /**
     * Handle of the most recent init or part-request POST; each such call overwrites it, so
     * cancelAll can stop only the latest one.
     */
    private HttpHandler<String> requestHandler;
    /**
     * Handle of the most recent chunk PUT or replayed auth request; uploadChunks and
     * sendAuthRequest cancel it if it is still running before they replace it, so at most one such
     * transfer runs per client.
     */
    private HttpHandler<String> putHandler;
    private Context context;
    private UploadCallback listener;

    public UploadClient(Context context, String userId, String tokenId, String host, String extra, String port) {
        this.context = context;
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.extra = extra;
        this.port = port;
        // 15-second connect and socket timeouts and a pool of 15 request threads apply to every
        // call this client makes.
        httpUtils = new HttpUtils(15 * 1000);
        httpUtils.configTimeout(15 * 1000);
        httpUtils.configSoTimeout(15 * 1000);
        httpUtils.configRequestThreadPoolSize(15);
        boolean useHttps = AppPreferences.getBooleanValue("https_support_old_ver", true, context);
        if (useHttps) {
            urlFormat = "https://%s:%s/v1/%s";
        } else {
            urlFormat = "http://%s:%s/v1/%s";
        }
        httpUtils.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());

    }
    /**
     * Once the listener is null, every callback of a pending request does nothing, because each
     * one checks for null first.
     */
    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }
    /**
     * 结束上传
     */
    public void sendUpload(final String docid, final String rev, final String name) {
        // Final step of the chain: posts docid and rev with method osendupload, and on success
        // passes the response's long modified field to onUploadInitialized together with the
        // caller's docid, rev and name. A body that fails to encode, or a response without
        // modified, is reported through onError with no FileInfo.
        String string = String.format(urlFormat, host, port, "file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osendupload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docid);
            jsonObject.put("rev", rev);
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException exception) {
            if (listener != null) listener.onError(exception, null);
            return;
        } catch (JSONException e) {
            if (listener != null) listener.onError(e, null);
            return;
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, string, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                if (listener != null) {
                    // ResponseErrorParser turns the failure text and exception into a FileInfo, so
                    // the listener gets both the raw exception and the parsed details.
                    FileInfo fileInfo = ResponseErrorParser.getInstance().parseError(msg, e, context);
                    listener.onError(e, fileInfo);
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    long modified = json.getLong("modified");

                    if (listener != null) listener.onUploadInitialized(docid, rev, modified, name);
                } catch (JSONException e) {
                    if (listener != null) listener.onError(e, null);
                }

            }
        });
    }

    /**
     * 初始化分段上传接口
     */
    public void initMultiUpload(final String docId, final String name, final File file, int onDup,final int chunkSize,final int partNo) {
        // Registers a new upload for docId with the file length, the caller's name (or else the
        // file's own name) and ondup. On success it goes straight into uploadPart, so one call
        // starts the whole part loop at partNo.
        String url = String.format(urlFormat, host, port, "file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osinitmultiupload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("length", file.length());
            jsonObject.put("name", name == null ? file.getName() : name);
            // lastModified is in milliseconds, so multiplying by 1000 sends microseconds; e.g.
            // 1,700 ms becomes 1,700,000.
            jsonObject.put("client_mtime", file.lastModified() * 1000);
            jsonObject.put("ondup", onDup);
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException exception) {
            if (listener != null) listener.onError(exception, null);
            return;
        } catch (JSONException e) {
            if (listener != null) listener.onError(e, null);
            return;
        }
        requestHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);

                    //解析返回参数
                    String respDocId = json.getString("docid");
                    String respName = json.getString("name");
                    String respRev = json.getString("rev");
                    String respUploadId = json.getString("uploadid");

                    // 服务端返回的文件名与请求不同时才回传新文件名
                    if (listener != null) {
                        // Compares the reply with the same name the request sent: a different
                        // server name is passed on, and null tells the listener the name is
                        // unchanged.
                        if(!respName.equals(name == null ? file.getName() : name)){
                            ((UploadListener) listener).onInitUploaded(respUploadId,respDocId, respName, respRev);
                        }else {
                            ((UploadListener) listener).onInitUploaded(respUploadId,respDocId,  null, respRev);
                        }
                    }
                    // From here on, the server's docid, name and rev are used, not the caller's.
                    uploadPart(respDocId, file, respRev, respName, respUploadId,chunkSize,partNo);

                } catch (JSONException e) {
                    if (listener != null) listener.onError(e, null);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (listener != null) {
                    // A failed init is reported as a part error for the starting partNo.
                    FileInfo fileInfo = ResponseErrorParser.getInstance().parseError(msg, e, context);
                    ((UploadListener) listener).onPartError(partNo, e, fileInfo);
                }
            }
        });
    }

    /**
     * 1 获取分片上传请求
     * 2 分段上传
     */
    public void uploadPart(final String docId, final File file, final String rev, final String name, final String uploadId,final int chunkSize,final int partNo) {
        // Requests the signed request for one part. The body names the part as a string, e.g. "3",
        // and the reply's authrequests object is keyed by that same string, whose value is a JSON
        // array held as a string. Any JSON, file or file-name error thrown by uploadChunks is
        // caught in onSuccess and reported through onError.
        String url = String.format(urlFormat, host, port, "file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osuploadpart");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("rev", rev);
            jsonObject.put("uploadid", uploadId);
            jsonObject.put("parts", "" + partNo);
            jsonObject.put("reqhost", host);
            jsonObject.put("usehttps", SharedPreference.https());
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException exception) {
            if (listener != null) listener.onError(exception, null);
            return;
        } catch (JSONException e) {
            if (listener != null) listener.onError(e, null);
            return;
        }
        requestHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    JSONObject authrequests = json.getJSONObject("authrequests");
                    String authrequest = authrequests.getString("" + partNo);
                    JSONArray authrequestArr = new JSONArray(authrequest);
                    //切片上传
                    uploadChunks(authrequestArr, file, docId, rev, name, uploadId, chunkSize, partNo);
                } catch (JSONException se) {
                    if (listener != null) listener.onError(se, null);
                } catch (FileNotFoundException fe) {
                    if (listener != null) listener.onError(fe, null);
                } catch (IllegalArgumentException ie) {
                    if (listener != null) listener.onError(ie, null);
                } catch (IOException io) {
                    if (listener != null) listener.onError(io, null);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (listener != null) {
                    // This is the only place that sets partFailed, and it does so only when a
                    // listener is attached.
                    partFailed = true;
                    FileInfo fileInfo = ResponseErrorParser.getInstance().parseError(msg, e, context);
                    ((UploadListener) listener).onPartError(partNo, e, fileInfo);
                }
            }
        });
    }
    /**
     * 完成上传
     */
    public void completeUpload(final String docid, final String rev, final String name, final String uploadid, JSONObject partInfo) {
        // Commits the parts listed in partInfo under uploadid. The reply is multipart, so the
        // boundary is read from the response's Content-Type and the raw text is handed to
        // sendAuthRequest.
        String url = String.format(urlFormat, host, port, "file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "oscompleteupload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docid);
            jsonObject.put("rev", rev);
            jsonObject.put("uploadid", uploadid);
            jsonObject.put("partinfo", partInfo);
            jsonObject.put("reqhost", host);
            jsonObject.put("usehttps", SharedPreference.https());
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException | JSONException exception) {
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                if (listener != null) {
                    FileInfo fileInfo = ResponseErrorParser.getInstance().parseError(msg, e, context);
                    listener.onError(e, fileInfo);
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                    String boundary = null;
                    Header[] headers = responseInfo.getAllHeaders();
                    // E.g. "multipart/mixed; boundary=abc" splits on ";" into two pieces; the
                    // second trims to "boundary=abc", and the text after "=" gives abc. The loop
                    // stops at the first Content-Type header even when it has no boundary, which
                    // leaves boundary null.
                    for (Header h : headers) {
                        if ("Content-Type".equalsIgnoreCase(h.getName())) {
                            String[] contentType = h.getValue().split(";");
                            if (contentType.length > 1 && contentType[1].trim().startsWith("boundary")) {
                                boundary = contentType[1].split("=")[1];
                            }
                            break;
                        }
                    }

                    sendAuthRequest(docid, rev, name, responseInfo.result, boundary);

            }
        });
    }

    /**
     * 上传切片
     */

    public void uploadChunks(JSONArray authrequests, final File file, final String docId, final String rev, final String name, final String uploadId,final int chunkSize,final int partNo) throws IllegalArgumentException, IOException {

        // For an existing file, names that contain / : ? * " < > | are refused; the
        // IllegalArgumentException reaches uploadPart's callback, which reports it through
        // onError.
        if(null != file && file.exists() && file.getName().matches(".*[/:?\\*\"<>|].*")){
            throw new IllegalArgumentException("illeaglFilename");
        }
        final int chunkCount;
        // An empty file gets a count of 0 and is sent as the whole file stream with length 0,
        // which bypasses FileUtils segmenting; otherwise the body length is what getSegmentLength
        // returns for this chunkSize and partNo.
        if (file.length() == 0) {
            chunkCount = 0;
        } else {

            chunkCount = FileUtils.getSegmentLength(file,chunkSize,partNo);
        }
        final RequestParams params = new RequestParams();
        String url;
        try {
            // Array layout: index 1 is the target URL, rewritten by CustomUtil.getYDYWUrl, and
            // index 2 onward are "Name: value" header lines split at the first colon. E.g.
            // "Content-Type: application/octet-stream" becomes header Content-Type with value
            // application/octet-stream. Index 0 is not read here; this request is always a PUT.
            // Each header line must contain a colon.
            url = CustomUtil.getYDYWUrl((String) authrequests.get(1));
            // 传递头部参数
            for (int i = 2; i < authrequests.length(); i++) {
                String str = (String) authrequests.get(i);
                int index = str.indexOf(":");
                String key = str.substring(0, index);
                String value = str.substring(index + 1);
                params.addHeader(key.trim(), value.trim());
            }
            if (file.length() == 0) {
                params.setBodyEntity(new InputStreamUploadEntity(new FileInputStream(file), file.length()));
            } else {

                params.setBodyEntity(new InputStreamUploadEntity(FileUtils.getSegmentStream(file,chunkSize, partNo), chunkCount));
            }
        } catch (JSONException e) {
            // Malformed array entries are reported as a part error for this partNo instead of
            // through onError.
            if (listener != null) {
                ((UploadListener) listener).onPartError(partNo, e, null);
            }
            return;
        }
        // Only one PUT may run at a time. If the previous one is still active, it is cancelled
        // before this chunk is sent.
        if (putHandler != null && putHandler.getState() != HttpHandler.State.SUCCESS && putHandler.getState() != HttpHandler.State.CANCELLED) {
            putHandler.cancel();
        }
        final int finalChunkCount = chunkCount;
        putHandler= httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            // Time and byte position of the last speed sample for this chunk's callback only;
            // lastPoint stays 0 until the first progress event sets it to the part's start offset.
            long last = System.currentTimeMillis();
            long lastPoint = 0;

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Header[] headers = responseInfo.getAllHeaders();
                String etag = null;
                // The first etag header, matched without regard to case, is forwarded; it stays
                // null when the response has none.
                for (Header h : headers) {
                    if ("etag".equalsIgnoreCase(h.getName())) {
                        etag = h.getValue();
                        break;
                    }
                }
                // When more segments remain, the request for the next part is issued before the
                // listener hears of this one, so parts go strictly one after another. The last
                // part triggers only onPartUploaded and leaves completeUpload to the caller.
                if (FileUtils.hasMoreSegments(file, chunkSize , partNo )) {
                    int nextPartNo = partNo + 1;
                    uploadPart(docId, file, rev, name, uploadId, chunkSize, nextPartNo);
                    if (listener != null)
                        ((UploadListener) listener).onPartUploadedNext(uploadId, partNo, etag, finalChunkCount, nextPartNo);
                } else {
                    if (listener != null)
                        ((UploadListener) listener).onPartUploaded(uploadId, partNo, etag, finalChunkCount);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (listener != null) {
                    FileInfo fileInfo = ResponseErrorParser.getInstance().parseError(msg, e, context);
                    ((UploadListener) listener).onPartError(partNo, e, fileInfo);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                // An event with zero total and zero current carries no progress and is skipped.
                if (current == 0 && 0 == total) return;
                // Adds the bytes of earlier parts so progress is file-wide, with parts numbered
                // from 1. E.g. with chunkSize 4,194,304, partNo 3 and 1,000 bytes sent, curr is
                // 8,389,608.
                current += (long) (partNo - 1) * chunkSize;
                long curr = current;
                long speed = 0;
                String speedStr = "0KB/s";
                // 间隔超过1秒才更新速度

                if (lastPoint == 0) lastPoint = (long) (partNo - 1) * chunkSize;

                long cur = System.currentTimeMillis();
                long peroid = cur - last;
                // Speed is recomputed at most once per second and is otherwise reported as 0KB/s.
                // Bytes per millisecond times 1000 gives bytes per second, with integer division;
                // e.g. 2,000,000 bytes over 1,600 ms is 1,250 B/ms, formatted from 1,250,000.
                if (peroid > 1000) {
                    speed = (curr - lastPoint) / peroid;
                    speedStr = FileCacheManager.formatFileSizeDecimal(speed * 1000) + "/s";
                    lastPoint = curr;
                    last = cur;
                }

                if (listener != null)
                    ((UploadListener) listener).onSpeedProgress(curr, file.length(), speedStr);
            }
        });
    }
    /**
     * Replays the request held in completeUpload's reply. The text is split on "--" plus the
     * boundary: piece 1 becomes the request body, and piece 2 is JSON whose authrequest string
     * holds an array of method, URL and header lines. Fewer than four pieces (a reply with a
     * single part gives three) is treated like bad JSON. A successful replay leads into
     * sendUpload.
     */
    private void sendAuthRequest(final String docId, final String rev, final String name, String content, String boundary) {
        String url = null;

        RequestParams params = new RequestParams();
        String method = null;
        JSONException authrequestE;
        try {
            String start = "--" + boundary;
            //以--boundary 进行分段
            //注意 这里上传文件的内容在第一段
            //直接上传文件流请求在第2段
            String[] fileBody = content.split(start);
            String fileContent = null;
            String autorequest = null;
            if (fileBody.length > 3) {
                fileContent = fileBody[1].trim();
                autorequest = fileBody[2].trim();
            } else {
                throw new JSONException("invalid multipart content");
            }
            // StringEntity without a charset encodes this part with Apache HttpCore's default,
            // ISO-8859-1.
            params.setBodyEntity(new StringEntity(fileContent));
            JSONObject json = new JSONObject(autorequest);
            String authrequest = json.getString("authrequest");
            JSONArray authrequestArr = new JSONArray(authrequest);

            method = (String) authrequestArr.get(0);
            url = CustomUtil.getYDYWUrl((String) authrequestArr.get(1));
            // params for header
            for (int i = 2; i < authrequestArr.length(); i++) {
                String str = (String) authrequestArr.get(i);
                int index = str.indexOf(":");
                String key = str.substring(0, index);
                String value = str.substring(index + 1);
                params.addHeader(key.trim(), value.trim());
            }

        } catch (JSONException e) {
            authrequestE = e;
            // 无监听时继续往下，取消进行中的请求后返回
            if (listener != null) {
                listener.onError(authrequestE, null);
                return;
            }
        } catch (UnsupportedEncodingException exception) {
            if (listener != null) listener.onError(exception, null);
            return;
        }
        // As in uploadChunks, an unfinished earlier transfer is cancelled before this one replaces
        // it; this also runs on the no-listener error path.
        if (putHandler != null && putHandler.getState() != HttpHandler.State.SUCCESS && putHandler.getState() != HttpHandler.State.CANCELLED) {
            putHandler.cancel();
        }
        // Without a listener nothing is sent, which also keeps the null method and URL left by the
        // error path away from parseMethod.
        if (listener == null) return;
        HttpRequest.HttpMethod type = parseMethod(method);
        putHandler= httpUtils.send(type, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                if (listener != null) {
                    FileInfo fileInfo = ResponseErrorParser.getInstance().parseError(msg, e, context);
                    listener.onError(e, fileInfo);
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // After the replayed request succeeds, osendupload finishes the upload.
                sendUpload(docId, rev, name);
            }
        });
    }

    /**
     * Matches without regard to case; any other string, e.g. DELETE, falls back to PUT, and a null
     * string throws.
     */
    private HttpRequest.HttpMethod parseMethod(String methodStr) {
        HttpRequest.HttpMethod method = HttpRequest.HttpMethod.PUT;
        if (methodStr.equalsIgnoreCase("GET")) method = HttpRequest.HttpMethod.GET;
        if (methodStr.equalsIgnoreCase("POST")) method = HttpRequest.HttpMethod.POST;
        if (methodStr.equalsIgnoreCase("PUT")) method = HttpRequest.HttpMethod.PUT;
        return method;
    }

    /**
     * Stops only the two tracked handles; the requests from sendUpload and completeUpload are not
     * stored and keep running, though their callbacks do nothing once the listener is cleared.
     */
    public void cancelAll() {
        if (requestHandler != null) {
            requestHandler.cancel();
        }
        if (putHandler != null) {
            putHandler.cancel();
        }
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    /**
     * Base callbacks used by sendUpload and the error paths; this class does not call onProgress
     * or onComplete.
     */
    public interface UploadCallback {
        void onProgress(long current, long total);

        void onSpeedProgress(long current, long total, String speedStr);

        void onError(Exception e, FileInfo fileInfo);

        void onComplete(String msg);

        void onUploadInitialized(String docId, String rev, long modified, String name);
    }

    /**
     * Callbacks for the multi-part path; the listener must implement this interface for any part
     * upload, because the part callbacks cast it.
     */
    public interface UploadListener extends UploadCallback {

        void onPartUploaded(String uploadId, int partNo, String etag, int chunkCount);
        /**
         * Sent instead of onPartUploaded when another part follows, after the request for
         * nextPartNo has already been issued.
         */
        void onPartUploadedNext(String uploadId, int partNo, String etag, int chunkCount, int nextPartNo);
        void onInitUploaded(String uploadId, String docId, String name, String rev);
        void onPartError(int partNo, Exception e,FileInfo fileInfo);
    }
}
