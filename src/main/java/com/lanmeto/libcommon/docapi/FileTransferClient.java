/*
 * Uploads and downloads files through a document server, using a single xUtils HttpUtils. Most
 * calls go to the server's v1 "file" endpoint with method, userid and tokenid as query parameters
 * and a JSON body. The reply's "authrequest" array (entry 0 a method, entry 1 a URL, later entries
 * "Name: value" header lines) then says where the file bytes are sent or fetched. The one-step
 * upload runs beginUpload → uploadFileContent → sendUploadNoticeQuiet and reports to a static
 * listener shared by all instances. The multipart upload runs initMultiUpload → uploadPart ⇄
 * uploadPartContent, one part at a time, then completeUpload → sendMultipartRequest →
 * sendUploadNotice, and reports to the instance listener. Downloads run startDownload →
 * startDownloadFromUrl or downloadWithHeaders, or use downloadInChunks on a background thread.
 * In-flight requests are kept in handler fields so that the cancel and pause methods can stop
 * them.
 */
package com.lanmeto.libcommon.docapi;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.utils.CustomUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.bean.download.Five_OsDownloadInfo;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.example.asacpubliclibrary.utils.FileUtils;
import com.lanmeto.libcommon.zfive.util.RandomUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferClient {
    /**
     * Host, port and path are filled in for each call. The field is static and every constructor
     * rewrites it from the https preference, so the client built last decides the scheme for all
     * instances.
     */
    private static String urlFormat = "http://%s:%s/v1/%s";

    private HttpUtils httpClient;
    private Context context;
    private String tokenId;// 令牌ID
    private String userId;// 用户ID
    private String host;
    private String extra;
    private String port;

    /**
     * downloadHandler holds the GET from downloadWithHeaders, and putHandler the byte transfer of
     * sendMultipartRequest and uploadPartContent. requestHandler holds the osdownload and auth
     * requests, fileDownloadHandler holds downloadToFile, and multiUploadHandler holds the init
     * and part requests.
     */
    private HttpHandler<File> downloadHandler;
    private HttpHandler<String> putHandler;
    private HttpHandler<String> requestHandler;
    private HttpHandler<File> fileDownloadHandler;
    private HttpHandler<String> multiUploadHandler;
    /**
     * downloadInChunks checks this after each chunk request returns; if set, it resets it to false
     * and leaves the loop without calling the listener.
     */
    public boolean cancelled = false;
    public int flag = 0;

    /**
     * Static handles for the one-step upload (the osbeginupload request and the PUT of the file),
     * so cancelSingleUpload on any instance stops them.
     */
    private static HttpHandler<String> sUploadHandler;
    private static HttpHandler<String> sPutHandler;

    /**
     * Listener for the multipart path and sendUploadNotice; the multipart methods cast it to
     * MultiUploadListener.
     */
    private UploadListener uploadListener;

    /**
     * Listener for the whole startDownload chain; startDownloadFromUrl and downloadWithHeaders
     * report through it, not through a parameter.
     */
    private DownloadListener2 downloadListener;

    /**
     * Static listener of the one-step upload; each beginUpload replaces it for every instance.
     */
    private static UploadListener sUploadListener;

    /**
     * Used by buildMultipartBody to lay out a body and by isCrlf to test the bytes after a chunk's
     * opening delimiter.
     */
    private static final String CRLF = "\r\n";
    private static final String TWO_DASHES = "--";
    private static final String MULTIPART_CONTENT_TYPE = "multipart/form-data;boundary=";

    /**
     * Each request of this client shares one HttpUtils with 15-second connect and socket timeouts
     * and up to 15 request threads.
     */
    public FileTransferClient(Context context, String userId, String tokenId, String host, String extra, String port) {
        this.context = context;
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.extra = extra;
        this.port = port;
        httpClient = new HttpUtils(15 * 1000);
        // 设置超时时间
        httpClient.configTimeout(15 * 1000);
        httpClient.configSoTimeout(15 * 1000);
        httpClient.configRequestThreadPoolSize(15);

        // The preference defaults to true, so https is used unless false was stored for it.
        boolean https = AppPreferences.getBooleanValue("https_support_old_ver", true , context);
        if (https){
            urlFormat = "https://%s:%s/v1/%s";
        } else {
            urlFormat = "http://%s:%s/v1/%s";
        }
         httpClient.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    /**
     * Ends a multipart upload with osendupload for the document and revision. sendMultipartRequest
     * calls it after its final request succeeds. Body-building errors reach uploadListener.onError
     * with a null FileInfo and stop the call.
     */
    public void sendUploadNotice(final String fileId, final String rev, final String name) {
        String url = String.format(urlFormat, host, port,"file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osendupload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject json = new JSONObject();
            json.put("docid", fileId);// 文件ID
            json.put("rev", rev);
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            if (uploadListener != null ) {
                uploadListener.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (uploadListener != null ) {
                uploadListener.onError(e, null);
            }
            return;
        }

        httpClient.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (uploadListener != null ) {
                    // The server's error body and the exception are turned into a FileInfo that
                    // the listener receives with the exception.
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    uploadListener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The reply must hold a numeric "modified"; if it is missing or not a number,
                    // onError is called with a null FileInfo instead of onUploadComplete.
                    JSONObject json = new JSONObject(responseInfo.result);
                    long mtime = json.getLong("modified");
                    if (uploadListener != null ) {
                        uploadListener.onUploadComplete(fileId, rev, mtime, name);
                    }
                } catch (JSONException e) {
                    if (uploadListener != null ) {
                        uploadListener.onError(e, null);
                    }
                }
            }
        });
    }

    /**
     * Stops the multipart upload, both the server call (init or part request) and the byte
     * transfer; the one-step upload is stopped by cancelSingleUpload instead.
     */
    public void cancel() {
        if (multiUploadHandler != null) {
            multiUploadHandler.cancel();
        }
        if (putHandler != null) {
            putHandler.cancel();
        }
    }

    /**
     * Pauses the same two multipart handlers that cancel stops.
     */
    public void pause() {
        if (multiUploadHandler != null) {
            multiUploadHandler.pause();
        }
        if (putHandler != null) {
            putHandler.pause();
        }
    }

    /**
     * Every later use of the static listener checks for null, so callbacks still pending after
     * this report nothing.
     */
    public void clearGlobalListener() {
        if (sUploadListener != null) {
            sUploadListener = null;
        }
    }

    public void clearDownloadListener() {
        if (downloadListener != null) {
            downloadListener = null;
        }
    }

    public void clearUploadListener() {
        if (uploadListener != null) {
            uploadListener = null;
        }
    }

    /**
     * Static flag set true when an osuploadpart request fails and false when startDownload's
     * request fails.
     */
    public static boolean uploadRetryFlag = false;

    // 分块文件下载，参数(文件id，输出文件，下载信息监听器)
    public int downloadState = 0; // 0下载 1暂停 2取消

    /**
     * Downloads a document in numbered chunks on a new thread, polling downloadState (0 run, 1
     * pause, 2 cancel) at each turn: 1 skips the request for that turn, and 2 reports through
     * onFailure and ends. Each turn sends a synchronous get with docid and sn, reads the whole
     * reply into memory and parses the chunk's JSON from its end. It then copies that JSON's
     * length in bytes from after the opening delimiter into file. The loop ends once the bytes
     * written reach the size given with the first chunk.
     */
    public void downloadInChunks(final String fileId, final File file, final DownloadListener2 listener) {
        // Checked before the thread starts, so this failure is reported on the caller's thread and
        // the target file is never created here.
        if (!file.exists()) {
            listener.onFailure(null, "目的存储文件不存在");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // percent counts file bytes written so far, not a percentage; part is the number
                // of the next chunk; dataSize is the total taken from the first chunk.
                int percent = 0;
                int part = 0;
                int dataSize = 0;
                String urlStr = String.format(urlFormat, host, port,"file");
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("method", "get");
                params.addQueryStringParameter("userid", userId);
                params.addQueryStringParameter("tokenid", tokenId);
                params.addHeader("User-Agent", "Android");
                OutputStream os;
                try {
                    // Opened without append, so an existing file is emptied and the download
                    // always starts from byte zero.
                    os = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    listener.onFailure(null, "目的存储文件不存在");
                    return;
                }
                String boundary = "";
                while (true) {
                    int state = downloadState;
                    if (state != 1) {
                        if (state == 2) {
                            listener.onFailure(null, "取消下载");
                            break;
                        }
                        try {
                            long start = System.currentTimeMillis();
                            JSONObject json = new JSONObject();
                            json.put("docid", fileId);
                            // sn gets the current value of part before the increment, so chunk 0
                            // is asked for first and part is then 1, which is what the 1 == part
                            // test below relies on.
                            json.put("sn", part++);
                            json.put("rev", "");
                            String body = json.toString();
                            StringEntity entity = new StringEntity(body, "utf-8");
                            // The same RequestParams object is reused; each turn only replaces the
                            // body with the new chunk number.
                            params.setBodyEntity(entity);
                            // Blocks this background thread until the reply arrives; errors
                            // surface as HttpException and end the loop through the catch below.
                            ResponseStream responseStream = httpClient.sendSync(HttpMethod.POST, urlStr, params);

                            if (cancelled == true) {
                                cancelled = false;
                                break;
                            }

                            // The boundary is everything after "boundary=" in the Content-Type
                            // header, e.g. "multipart/mixed;boundary=abc" gives "abc".
                            Header[] headers = responseStream.getBaseResponse().getAllHeaders();
                            for (Header header : headers) {
                                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                                    String[] split = header.getValue().split("boundary=");
                                    boundary = split[1];
                                    break;
                                }
                            }
                            // Number of bytes taken up by "--" plus the boundary; with a
                            // 10-character boundary this is 12.
                            int endCrlfLen = boundary.length() + 2;

                            InputStream inputStream = responseStream.getBaseStream();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // The whole reply is buffered first because the chunk's JSON, which
                            // gives the data length, sits at its end.
                            byte[] buf = new byte[100];
                            int tmpLen = 0;
                            while ((tmpLen = inputStream.read(buf, 0, 100)) > 0) {
                                out.write(buf, 0, tmpLen);
                            }
                            byte[] data = out.toByteArray();

                            InputStream is = new ByteArrayInputStream(data);
                            JSONObject headJson = parseTrailingJson(data, boundary);
                            // length is the number of data bytes in this chunk and bounds the copy
                            // loops below.
                            int length = getIntField(headJson, "length");
                            long end = System.currentTimeMillis();
                            String speedStr = "";

                            // Bytes per millisecond times 1000: 50000 bytes in 200 ms gives
                            // 50000/200 = 250, then 250000 bytes/s. Integer division drops the
                            // remainder before scaling, and an elapsed time of 0 leaves the string
                            // empty.
                            if (end - start > 0) {
                                speedStr = FileCacheManager.formatFileSizeDecimal(length / (end - start) * 1000L) + "/s";
                            }

                            // size is read only with the first chunk. The rev and modified reads
                            // keep no value, but they throw JSONException, which ends the
                            // download, when those keys are missing.
                            if (1 == part) {
                                // 文件总大小只在第一块读取
                                dataSize = getIntField(headJson, "size");
                                headJson.getString("rev");
                                headJson.getLong("modified");
                            }
                            // Skips the opening "--" and boundary at the start of the reply.
                            is.read(new byte[endCrlfLen], 0, endCrlfLen);

                            // When these two bytes are the usual line break, the data starts after
                            // them. Otherwise they already belong to the file, so the else branch
                            // writes them and starts its count at 2.
                            byte[] check = new byte[2];
                            is.read(check);
                            // 读到的两个字节不是CRLF时属于文件数据，需要一并写入
                            if (isCrlf(check)) {
                                // Copies length bytes in steps of BUFFER_SIZE (4096), sizing the
                                // last buffer to what remains: length 10000 reads 4096, 4096, then
                                // 1808, reporting progress after each step.
                                byte[] fileBuf = new byte[BUFFER_SIZE];
                                int offset = 0;
                                while (offset < length) {
                                    int tempLen;
                                    if (length - offset < BUFFER_SIZE) {
                                        fileBuf = new byte[length - offset];
                                        tempLen = is.read(fileBuf);
                                    } else {
                                        tempLen = is.read(fileBuf);
                                    }
                                    os.write(fileBuf);
                                    percent += tempLen;
                                    offset += tempLen;
                                    listener.onProgress(percent, dataSize, speedStr);
                                }
                            } else {
                                // The two bytes already read count toward both the running total
                                // and offset.
                                os.write(check);
                                percent += 2;
                                byte[] fileBuf = new byte[BUFFER_SIZE];
                                int offset = 2;
                                while (offset < length) {
                                    int tempLen;
                                    if (length - offset < BUFFER_SIZE) {
                                        fileBuf = new byte[length - offset];
                                        tempLen = is.read(fileBuf);
                                    } else {
                                        tempLen = is.read(fileBuf);
                                    }
                                    os.write(fileBuf);
                                    percent += tempLen;
                                    offset += tempLen;
                                    listener.onProgress(percent, dataSize, speedStr);
                                }
                            }

                            is.close();
                        } catch (UnsupportedEncodingException e) {
                            listener.onFailure(e, "不支持的编码");
                            break;
                        } catch (JSONException e) {
                            listener.onFailure(e, "JSON解析失败");
                            break;
                        } catch (HttpException e) {
                            listener.onFailure(e, "Http失败");
                            break;
                        } catch (IOException e) {
                            listener.onFailure(e, "IO失败");
                            break;
                        }
                        // Success is reported when the running total equals the size from the
                        // first chunk; for a document of size 0 this happens right after the first
                        // chunk.
                        if (percent == dataSize) {
                            listener.onSuccess();
                        }
                    }
                    if (percent >= dataSize) {
                        break;
                    }
                    // Cleared so each chunk takes its boundary from its own response headers.
                    boundary = "";
                }
                // Reached after every exit from the loop, including cancel and failures, so the
                // output stream is closed in each case.
                try {
                    os.close();
                } catch (IOException e) {
                    listener.onFailure(e, "资源关闭失败");
                }
            }
        }.start();
    }

    /**
     * Stops the transfer started by downloadToFile.
     */
    public void cancelFileDownload() {
        if (fileDownloadHandler != null) {
            fileDownloadHandler.cancel();
        }
    }

    /**
     * Finds the JSON object at the end of the reply by walking back from the last byte, decoding
     * each byte alone as UTF-8. It stops at the first "{" it meets, reverses the collected text
     * and removes every occurrence of boundary so JSONObject can parse the rest. This relies on
     * the trailing JSON having no nested braces and being single-byte text.
     */
    private JSONObject parseTrailingJson(byte[] data, String boundary) throws IOException, JSONException {
        int index = data.length - 1;
        StringBuffer ret = new StringBuffer();
        // The loop stops when index reaches 0, so data[0] is never examined.
        while (index != 0) {
            Charset charset = Charset.forName("UTF-8");
            ByteBuffer buf = ByteBuffer.allocate(1);
            byte[] vechar = new byte[1];
            vechar[0] = data[index];
            buf.put(vechar);
            buf.flip();
            String aa = charset.decode(buf).toString();
            ret.append(aa);
            if (aa.compareTo("{") == 0) {
                break;
            }
            index--;
        }

        // Reversing restores the byte order: the walk over {"a":1} collects }1:"a"{ and reversal
        // turns it back into {"a":1}.
        String s = ret.reverse().toString().replace(boundary, "");
        return new JSONObject(s);
    }

    /**
     * Throws JSONException when the key is missing or not a number, which ends the calling
     * download loop.
     */
    private int getIntField(JSONObject s, String key) throws UnsupportedEncodingException, JSONException {
        return s.getInt(key);
    }

    static final int BUFFER_SIZE = 4096;

    /**
     * The two bytes are decoded with the platform default charset; the result is true only for
     * exactly carriage return then line feed.
     */
    private boolean isCrlf(byte[] data) {
        String val = new String(data);

        if (CRLF.equals(val)) {
            return true;
        }
        return false;

    }

    // 拼配生成json和二进制流为一串
    @SuppressLint("UseValueOf")
    private RequestParams buildMultipartBody(RequestParams params, String name, String id, boolean more, String rev, int offset, long length, byte[] data, int ondup) throws JSONException, UnsupportedEncodingException {
        // 拼配包含文件信息的json字符串
        JSONObject json = new JSONObject();
        // Builds an upload body with the chunk bytes first and the JSON metadata (name, docid,
        // more, sn, length, rev, ondup) second, each introduced by a new random boundary. It sets
        // the body on params with a matching multipart content type, and the byte layout below and
        // the size sum must change together.
        json.put("name", name);
        json.put("docid", id);// 文件id
        json.put("more", more);
        json.put("sn", offset);
        // The chunk length is narrowed to int, so it must fit in 2^31−1 bytes to be sent
        // correctly.
        json.put("length", new Long(length).intValue());// 本块长度
        json.put("rev", rev);
        json.put("ondup", ondup);

        // 拼配整串传输数据
        // 结果为：--分割符CRLF + CRLF + 二进制流 + CRLF + --分割符CRLF + CRLF + json的字符串 + CRLF + --分割符 + --(即为结尾)
        String boundaryStr = RandomUtil.randomString();
        // A new random boundary is made on every call, so each body carries its own delimiter.
        String contentType = MULTIPART_CONTENT_TYPE + boundaryStr;
        byte[] dash = TWO_DASHES.getBytes("UTF-8");
        byte[] boundaryBytes = boundaryStr.getBytes("UTF-8");
        byte[] crlfBytes = CRLF.getBytes("UTF-8");
        byte[] jsonBytes = json.toString().getBytes("UTF-8");

        // 计算总长度
        int size = dash.length * 4 + boundaryBytes.length * 3 + data.length + jsonBytes.length + crlfBytes.length * 6;
        // The sum counts exactly the pieces copied below: four "--", three boundaries, six CRLFs,
        // the data and the JSON. With a 16-byte boundary, 1000 data bytes and 120 JSON bytes it is
        // 8+48+12+1000+120 = 1188.
        byte[] sendData = new byte[size];

        // 开始赋数据
        int off = 0;
        // off is the write position and len the length of the piece just copied; each step first
        // moves off past the previous piece.
        int len = dash.length;
        System.arraycopy(dash, 0, sendData, off, len);

        off += len;
        len = boundaryBytes.length;
        System.arraycopy(boundaryBytes, 0, sendData, off, len);

        off += len;
        len = crlfBytes.length;
        System.arraycopy(crlfBytes, 0, sendData, off, len);

        off += len;
        len = crlfBytes.length;
        System.arraycopy(crlfBytes, 0, sendData, off, len);

        off += len;
        // The raw chunk bytes sit between the first delimiter's blank line and the CRLF before the
        // second delimiter.
        len = data.length;
        System.arraycopy(data, 0, sendData, off, len);

        off += len;
        len = crlfBytes.length;
        System.arraycopy(crlfBytes, 0, sendData, off, len);

        off += len;
        len = dash.length;
        System.arraycopy(dash, 0, sendData, off, len);

        off += len;
        len = boundaryBytes.length;
        System.arraycopy(boundaryBytes, 0, sendData, off, len);

        off += len;
        len = crlfBytes.length;
        System.arraycopy(crlfBytes, 0, sendData, off, len);

        off += len;
        len = crlfBytes.length;
        System.arraycopy(crlfBytes, 0, sendData, off, len);

        off += len;
        // The JSON metadata follows the second delimiter's blank line, after the data part.
        len = jsonBytes.length;
        System.arraycopy(jsonBytes, 0, sendData, off, len);

        off += len;
        len = crlfBytes.length;
        System.arraycopy(crlfBytes, 0, sendData, off, len);

        off += len;
        len = dash.length;
        System.arraycopy(dash, 0, sendData, off, len);

        off += len;
        len = boundaryBytes.length;
        // The last boundary is followed by "--", which marks the end of the multipart body.
        System.arraycopy(boundaryBytes, 0, sendData, off, len);

        off += len;
        len = dash.length;
        System.arraycopy(dash, 0, sendData, off, len);

        // 输入流
        InputStream is = new ByteArrayInputStream(sendData);
        // 设置为数据传递入参
        params.setContentType(contentType);
        // The entity length is the whole array, so the request declares the exact body size.
        params.setBodyEntity(new InputStreamUploadEntity(is, sendData.length));
        return params;
    }

    /**
     * 向服务器发送下载请求，参数(文档id，监听)
     */
    public void requestDownload(String docId, final OperationListener listener) {
        // Sends osdownload for docId with the server host as reqhost and tells listener only
        // whether the request succeeded; the reply body is not read. Errors while building the
        // JSON go to the instance downloadListener, not to listener, and stop the call.
        String urlStr = String.format(urlFormat, host, port,"file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osdownload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject json = new JSONObject();
            json.put("docid", docId);
            json.put("reqhost", host);
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (JSONException e) {
            if (downloadListener != null ) {
                FileInfo authResult = ResponseErrorParser.getInstance().parseError("", e, context);
                downloadListener.onError(e, authResult);
            }
            return;
        } catch (UnsupportedEncodingException e) {
            if (downloadListener != null ) {
                FileInfo authResult = ResponseErrorParser.getInstance().parseError("", e, context);
                downloadListener.onError(e, authResult);
            }
            return;
        }
        // Kept in requestHandler so cancelRequests can stop it; a later startDownload or
        // startDownloadFromUrl overwrites the handle.
        requestHandler = httpClient.send(HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (listener != null ) {
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    listener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * Stops the pending osdownload or auth request and the file transfer started by
     * downloadWithHeaders.
     */
    public void cancelRequests() {
        if (requestHandler != null) {
            requestHandler.cancel();
        }

        if (downloadHandler != null) {
            downloadHandler.cancel();
        }
    }

    // 取消一步上传的请求
    public void cancelSingleUpload() {
        // The handles are static, so this stops a one-step upload whichever instance started it.
        if (sUploadHandler != null) {
            sUploadHandler.cancel();
        }
        if (sPutHandler != null) {
            sPutHandler.cancel();
        }
    }

    /**
     * Asks for download info with osdownload (docid, reqhost, rev, https setting) and picks a path
     * from the reply. A watermark state that differs from flagDown only goes to onStatus.
     * Otherwise a watermarked document goes through startDownloadFromUrl, and a local file as
     * large as the reported size counts as done. In every other case downloadWithHeaders fetches
     * the file.
     */
    public void startDownload(String docId, final String version, final String savePath, final String flagDown, final DownloadListener2 listener) {
        // 发送了请求后，再去看是否有权限，有权限后再去下载
        downloadListener = listener;
        String url = String.format(urlFormat, host, port,"file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osdownload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject json = new JSONObject();
            json.put("docid", docId);
            json.put("reqhost", host);
            json.put("rev", version);
            json.put("usehttps", SharedPreference.https());
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (JSONException e) {
            if (downloadListener != null ) {
                FileInfo authResult = ResponseErrorParser.getInstance().parseError("", e, context);
                downloadListener.onError(e, authResult);
            }
            return;
        } catch (UnsupportedEncodingException e) {
            if (downloadListener != null ) {
                FileInfo authResult = ResponseErrorParser.getInstance().parseError("", e, context);
                downloadListener.onError(e, authResult);
            }
            return;
        }

        requestHandler = httpClient.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (downloadListener != null ) {
                    // The flag is reset only when a listener is present.
                    uploadRetryFlag = false;
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    downloadListener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Five_OsDownloadInfo downloadResult = new Gson().fromJson(json, Five_OsDownloadInfo.class);
                ArrayList<String> authRequest = downloadResult.authrequest;
                // need_watermark maps to 2 or 0, and its text is compared with flagDown: with
                // need_watermark true, flagDown "2" continues, while "0" stops with onStatus("2").
                int statusInt = downloadResult.need_watermark == true ? 2 : 0;
                String flagString = statusInt+"";
                if (flagString.equals(flagDown)) {
                    if (downloadResult.need_watermark){
                        // For a watermarked document the second authrequest entry is not the file
                        // URL; it is POSTed to get new download info, which then gives the file's
                        // authrequest.
                        String downUrl = authRequest.get(1);
                        startDownloadFromUrl(downUrl, savePath);
                    } else if (new File(savePath).length() >= downloadResult.size && downloadResult.size != 0) {
                        if (downloadListener != null) {
                            downloadListener.onSuccess();
                        }
                    } else {
                        downloadWithHeaders(authRequest, savePath);
                    }
                }else {
                    if (downloadListener != null) {
                        downloadListener.onStatus(flagString);
                    }
                }
            }
        });
    }

    // 通过授权地址获取下载信息后下载文件
    public void startDownloadFromUrl(String authUrl, final String savePath) {
        // POSTs to authUrl with no parameters. A reply with authrequest is read like osdownload
        // info, and the file is saved in savePath's directory under the server's name. A reply
        // without authrequest, or one that is not JSON, goes to downloadListener.onFailure with
        // "json_error".
        requestHandler = httpClient.send(HttpMethod.POST, authUrl, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (downloadListener != null) {
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    downloadListener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("authrequest")) {
                        Five_OsDownloadInfo downloadResult = new Gson().fromJson(result, Five_OsDownloadInfo.class);
                        ArrayList<String> authRequest = downloadResult.authrequest;
                        String name;
                        // Only the last 50 characters of a longer name are kept; a 60-character
                        // name loses its first 10, so its extension stays.
                        if (downloadResult.name.length() > 50) {
                            int len = downloadResult.name.length() - 50;
                            name = downloadResult.name.substring(len, downloadResult.name.length());
                        } else {
                            name = downloadResult.name + "";
                        }
                        // Swaps the file-name part of savePath: "/a/b/x.pdf" with name "y.docx"
                        // gives "/a/b/y.docx", and a path without "/" gives just the name.
                        String file = savePath.substring(0, savePath.lastIndexOf("/") + 1) + name;
                        if (new File(file).length() >= downloadResult.size && downloadResult.size != 0) {
                            if (downloadListener != null) {
                                downloadListener.onSuccess();
                            }
                        } else {
                            downloadWithHeaders(authRequest, file);
                        }
                    } else {
                        downloadListener.onFailure(null, "json_error");
                    }

                } catch (JSONException e) {
                    downloadListener.onFailure(e, "json_error");
                }
            }
        });
    }

    /**
     * Performs the file GET from an authrequest list. Entry 1, passed through
     * CustomUtil.getYDYWUrl, is the URL, and entries from 2 on are header lines; entry 0 is not
     * read because the method is always GET. The download resumes into savePath without renaming
     * and reports progress, speed, errors and success to downloadListener.
     */
    private void downloadWithHeaders(ArrayList<String> authRequest, final String savePath) {
        RequestParams params = new RequestParams();
        String url = CustomUtil.getYDYWUrl(authRequest.get(1));
        for (int i = 2; i < authRequest.size(); i++) {
            String line = authRequest.get(i);
            // Only the first colon splits a line: "Authorization: Bearer x:y" gives field
            // "Authorization" and value "Bearer x:y", both trimmed.
            int index = line.indexOf(":");
            String field = line.substring(0, index);
            String val = line.substring(index + 1);
            params.addHeader(field.trim(), val.trim());
        }

        // An unfinished earlier transfer is cancelled before the handle is replaced, so each
        // client runs at most one such download at a time.
        if (downloadHandler != null && downloadHandler.getState() != HttpHandler.State.SUCCESS && downloadHandler.getState() != HttpHandler.State.CANCELLED) {
            downloadHandler.cancel();
        }

        downloadHandler = httpClient.download(HttpMethod.GET, url, savePath, params, true, false, new RequestCallBack<File>() {
            // The speed state lives in this callback object, so each download measures from its
            // own start.
            long lastTime = System.currentTimeMillis();
            long lastBytes = 0;

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // The first reported byte count becomes the baseline, so bytes already counted at
                // the first callback are not counted as transferred in the first interval.
                if (lastBytes == 0) {
                    lastBytes = current;
                }
                long time = System.currentTimeMillis();
                long t = time - lastTime;
                long b = current - lastBytes;
                String speedStr;
                // Speed is measured only once more than a second has passed since the last sample,
                // and "0KB/s" is reported in between. 3000000 bytes over 1500 ms gives
                // 3000000/1500*1000 = 2000000 bytes/s.
                if (t > 1 * 1000) {
                    speedStr = FileCacheManager.formatFileSizeDecimal(b / t * 1000L) + "/s";
                    lastTime = time;
                    lastBytes = current;
                } else {
                    speedStr = "0KB/s";
                }
                if (downloadListener != null) {
                    downloadListener.onProgress(current, total, speedStr);
                }
            }

            @Override
            public void onFailure(HttpException e, String responseInfo) {
                FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                if (downloadListener != null) {
                    downloadListener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (downloadListener != null) {
                    downloadListener.onSuccess();
                }
            }
        });
    }

    // 一步上传文件
    public void beginUpload(final String name, final File file, final int ondup, final UploadListener listener) {
        // Starts the one-step upload with osbeginupload and sets the static listener used by all
        // later steps. On success the reply's docid, rev, possibly changed name and authrequest go
        // to uploadFileContent, which PUTs the file and then confirms it through
        // sendUploadNoticeQuiet. A failure of this first request goes to listener directly.
        sUploadListener = listener;
        // listener is called without a null check, so it must not be null.
        sUploadListener.onSpeedProgress(0, file.length(),"0kB/s");

        // genpath
        String urlStr = String.format(urlFormat, host, port,"file");

        // 放进body（body形式）
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osbeginupload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");

        long length = file.length();
        try {
            // 拼配字符串
            JSONObject json = new JSONObject();
            // The name argument is sent as docid, while the file's own name, with extension, is
            // sent as name.
            json.put("docid", name);
            json.put("name", file.getName());// 文件名称（包扩展名）
            json.put("length", length);// 本地文件尺寸
            // lastModified is in milliseconds, so multiplying by 1000 gives microseconds: 1500 ms
            // becomes 1500000.
            json.put("client_mtime", file.lastModified() * 1000);// 微秒
            json.put("ondup", ondup);
            json.put("reqhost", host);

            // 创建请求
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            if (sUploadListener != null) {
                sUploadListener.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (sUploadListener != null) {
                sUploadListener.onError(e, null);
            }
            return;
        }

        // 上传步骤(parse)
        if (sUploadHandler != null && sUploadHandler.getState() != HttpHandler.State.SUCCESS && sUploadHandler.getState() != HttpHandler.State.CANCELLED) {
            // An unfinished start request from any instance is cancelled before the new one is
            // sent.
            sUploadHandler.cancel();
        }

        // The static listener was set at the start of this call; if it has been cleared since,
        // nothing is sent.
        if (sUploadListener == null) {
            return;
        }

        sUploadHandler = httpClient.send(HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
            @Override
            @SuppressLint("NewApi")
            public void onFailure(HttpException e, String responseInfo) {
                FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                if (listener != null) {
                    listener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String fileId = json.getString("docid");// fileId
                    String rev = json.getString("rev");// reversion
                    String newName = json.getString("name");// 新名称
                    // onRename gets the server's name when it differs from the local file name,
                    // and null otherwise.
                    if (!newName.equals(file.getName())) {
                        if (sUploadListener != null) {
                            sUploadListener.onRename(newName);
                        }
                    } else if (sUploadListener != null) {
                        sUploadListener.onRename(null);
                    }
                    String authRequestStr = json.getString("authrequest");
                    // The authrequest value is read as text and parsed into an array whose entries
                    // uploadFileContent reads by position.
                    JSONArray authRequest = new JSONArray(authRequestStr);
                    try {
                        uploadFileContent(authRequest, file, fileId, rev,
                                newName);
                    } catch (FileNotFoundException e) {
                        if (sUploadListener != null) {
                            sUploadListener.onError(e, null);
                        }
                    } catch (IllegalArgumentException e) {
                        if (sUploadListener != null) {
                            sUploadListener.onError(e, null);
                        }
                    }
                } catch (JSONException e) {
                    if (sUploadListener != null) {
                        sUploadListener.onError(e, null);
                    }
                }
            }
        });
    }

    /**
     * 用于上传一步上传文件的内容
     */
    public void uploadFileContent(JSONArray authRequest, final File file, final String fileId, final String rev, final String fileName) throws FileNotFoundException, IllegalArgumentException {
        // PUTs the whole file to authrequest entry 1 with the header lines from entry 2 on; entry
        // 0 is not read because the method is always PUT. Speed goes to onSpeedProgress and paused
        // progress to onProgress, and success leads to sendUploadNoticeQuiet. Opening the file may
        // throw FileNotFoundException, which beginUpload reports.
        String url;
        RequestParams params = new RequestParams();
        try {
            // The URL is used as given, without the CustomUtil.getYDYWUrl call that the multipart
            // and download paths apply.
            url = (String) authRequest.get(1);
            for (int i = 2; i < authRequest.length(); i++) {
                String line = (String) authRequest.get(i);
                int index = line.indexOf(":");
                String field = line.substring(0, index);
                String val = line.substring(index + 1);
                params.addHeader(field.trim(), val.trim());
            }

        } catch (JSONException e) {
            if (sUploadListener != null) {
                sUploadListener.onError(e, null);
            }
            return;
        }

        // 上传步骤(parse)
        if (sPutHandler != null && sPutHandler.getState() != HttpHandler.State.SUCCESS && sPutHandler.getState() != HttpHandler.State.CANCELLED) {
            // An unfinished earlier PUT from any instance is cancelled before a new one is
            // started.
            sPutHandler.cancel();
        }

        if (sUploadListener == null) {
            return;
        }

        // The declared length is the whole file, matching the stream of the complete file.
        params.setBodyEntity(new InputStreamUploadEntity(new FileInputStream(file), file.length()));

        // http put请求
        sPutHandler = httpClient.send(HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            long lastTime = System.currentTimeMillis();
            long lastBytes = 0;
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // A callback with both counts at zero carries no progress and is skipped, so it
                // cannot become the speed baseline.
                if(current == 0 && 0 == total){
                    return;
                }
                if (lastBytes == 0) {
                    lastBytes = current;
                }
                long time = System.currentTimeMillis();
                long t = time - lastTime;
                long b = current - lastBytes;
                String speedStr;
                if (t > 1 * 1000) {
                    speedStr = FileCacheManager.formatFileSizeDecimal(b / t * 1000L) + "/s";
                    lastTime = time;
                    lastBytes = current;
                } else {
                    speedStr = "0KB/s";
                }
                if (sUploadListener != null) {
                    sUploadListener.onSpeedProgress(current, total, speedStr);
                }
            }

            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (sUploadListener != null) {
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    sUploadListener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The listener's onUploadComplete fires only after the osendupload notice
                // succeeds, not when the bytes finish.
                sendUploadNoticeQuiet(fileId, rev, fileName);
            }

            @Override
            public void onPause(long total, long current) {
                if (sUploadListener != null) {
                    sUploadListener.onProgress(current,total);
                }
            }
        });
    }

    // 提交最终完成上传请求
    public void sendUploadNoticeQuiet(final String fileId, final String rev, final String filename) {
        // Same osendupload call as sendUploadNotice, but it reports to the static sUploadListener
        // and so ends the one-step chain; the reply's modified value goes to onUploadComplete.
        String url = String.format(urlFormat, host, port,"file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osendupload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject json = new JSONObject();
            json.put("docid", fileId);// 文件ID
            json.put("rev", rev);
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            if (sUploadListener != null) {
                sUploadListener.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (sUploadListener != null) {
                sUploadListener.onError(e, null);
            }
            return;
        }

        httpClient.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (sUploadListener != null) {
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    sUploadListener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    long modified = json.getLong("modified");

                    if (sUploadListener != null) {
                        sUploadListener.onUploadComplete( fileId, rev, modified, filename);
                    }
                } catch (JSONException e) {
                    if (sUploadListener != null) {
                        sUploadListener.onError(e, null);
                    }
                }
            }
        });
    }

    /**
     * Result of fetchPartMinSize: onPartMinSize gets the server's partminsize, and onFailed covers
     * HTTP and JSON failures.
     */
    public interface PartSizeListener {
        void onPartMinSize(int minPartMinSize);
        void onFailed();
    }

    /**
     * The multipart methods cast uploadListener to this type, so setUploadListener must be given
     * an implementation of it before initMultiUpload or uploadPart; any other UploadListener makes
     * the cast fail.
     */
    public interface MultiUploadListener extends UploadListener {
        /**
         * Called after a part succeeds and after the next part's request has already been started;
         * partSize here is the byte count of the finished part.
         */
        void onNextPartDone(String uploadId, int partIndex, String etag, int partSize, int nextPart);

        /**
         * Called instead of onNextPartDone when FileUtils.hasMoreSegments reports no further part;
         * it carries the last part's etag and byte count.
         */
        void onPartDone(String uploadId, int partIndex, String etag, int partSize);

        /**
         * partIndex is the part number, or the retryTime value when initMultiUpload fails;
         * fileInfo is null when the part's auth request is malformed.
         */
        void onPartError(int partIndex, Exception e, FileInfo fileInfo);

        /**
         * newName is null unless the server returned a different name from the one sent.
         */
        void onUploadInit(String uploadId, String fileId, String newName, String rev);
    }

    /**
     * 自定义上传监听器
     *
     */
    public interface UploadListener {
        /**
         * Used by the one-step PUT when it is paused.
         */
        void onProgress(long currentBytes, long totalBytes);

        /**
         * Between speed samples the speed string is "0KB/s".
         */
        void onSpeedProgress(long currentBytes, long totalBytes, String speedStr);

        /**
         * fileInfo is null for local errors such as bad JSON, encoding or a missing file, and
         * holds the parsed server error otherwise.
         */
        void onError(Exception e, FileInfo fileInfo);

        void onRename(String newName);

        void onUploadComplete(String fileId, String rev, long modified, String filename );
    }

    /**
     * 自定义下载监听器
     *
     */
    public interface DownloadListener2 {
        /**
         * speedStr is empty for downloadToFile.
         */
        void onProgress(long current, long count, String speedStr);

        /**
         * Receives "0" or "2" when the document's watermark state differs from the requested flag.
         */
        void onStatus(String status);

        void onError(Exception e, FileInfo fileInfo);
        void onSuccess();
        /**
         * Carries a message for local and parse failures, and downloadToFile also uses it for HTTP
         * errors.
         */
        void onFailure(Exception error, String msg);
    }

    /**
     * 自定义操作监听器
     *
     */
    public interface OperationListener {
        /**
         * Used by requestDownload, which reports only whether the request succeeded.
         */
        void onSuccess();
        void onError(Exception e, FileInfo fileInfo);
    }

    /**
     * Truncates toward zero: cur 1 and all 3 give 33.33, so 33. With all 0 the float division
     * gives NaN or infinity, which cast to 0 and Integer.MAX_VALUE.
     */
    private int calcPercent(long cur, long all) {
        // 计算百分数
        return (int) (((float) cur / all) * 100);
    }

    /**
     * Case-insensitive: "get" gives GET, "Post" gives POST, and any other text, "DELETE" included,
     * gives PUT.
     */
    private HttpRequest.HttpMethod parseHttpMethod(String method) {
        HttpRequest.HttpMethod httpMethod = null;
        if (method.equalsIgnoreCase("GET"))
            return HttpRequest.HttpMethod.GET;
        if (method.equalsIgnoreCase("POST"))
            return HttpRequest.HttpMethod.POST;
        else
            httpMethod = HttpRequest.HttpMethod.PUT;
        return httpMethod;
    }

    /**
     * Sends the final request of a multipart upload from completeUpload's multipart reply. Piece 1
     * after splitting becomes the request body, and piece 2 is JSON whose authrequest gives the
     * method, URL and header lines. Success continues with sendUploadNotice.
     */
    private void sendMultipartRequest(final String fileId, final String rev, final String filename, String responseInfo, String multipartBoundary) {
        // 获取方法、url、body，三部分解析
        String method = null;
        String url = null;
        String body = null;
        String authRequestStr;
        RequestParams params = new RequestParams();
        try {
            // Splitting "--B\r\nX\r\n--B\r\nY\r\n--B--" on "--B" gives "", X, Y (with their CRLFs
            // until trimmed) and "--", four pieces, which passes the more-than-three check.
            String[] responseParts = responseInfo.split("--" + multipartBoundary);
            if (responseParts.length > 3) {
                String bodyPart = responseParts[1];
                String authRequestPart = responseParts[2];

                body = bodyPart.trim();
                authRequestStr = authRequestPart.trim();
            } else {
                throw new JSONException("invalid multipart content");
            }
            // No charset is given here, unlike the other bodies, so StringEntity falls back to its
            // default (ISO-8859-1 in Apache HttpCore).
            StringEntity entity = new StringEntity(body);
            params.setBodyEntity(entity);
            JSONObject jsons = new JSONObject(authRequestStr);
            String authRequest = jsons.getString("authrequest");
            JSONArray authrequest = new JSONArray(authRequest);

            method = (String) authrequest.get(0);
            // The URL goes through CustomUtil.getYDYWUrl, as in downloadWithHeaders and
            // uploadPartContent.
            url = CustomUtil.getYDYWUrl((String) authrequest.get(1));

            for (int i = 2; i < authrequest.length(); ++i) {
                String nextline = (String) authrequest.get(i);
                int index = nextline.indexOf(":");
                String key = nextline.substring(0, index);
                String value = nextline.substring(index + 1);
                params.addHeader(key.trim(), value.trim());
            }

        } catch (UnsupportedEncodingException e) {
            if (uploadListener != null) {
                uploadListener.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (uploadListener != null) {
                uploadListener.onError(e, null);
            }
            return;
        }

        // http
        if (putHandler != null && putHandler.getState() != HttpHandler.State.SUCCESS && putHandler.getState() != HttpHandler.State.CANCELLED) {
            // An unfinished earlier byte transfer is cancelled before this one replaces the
            // handle.
            putHandler.cancel();
        }

        // If the listener has been cleared, the request is not sent and nothing is reported.
        if (uploadListener == null) {
            return;
        }

        // Entry 0 of authrequest selects the method, and any value other than GET or POST becomes
        // PUT.
        HttpRequest.HttpMethod httpMethod = parseHttpMethod(method);
        putHandler = httpClient.send(httpMethod, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (uploadListener != null) {
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    uploadListener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only after this request succeeds is the upload confirmed with osendupload.
                sendUploadNotice(fileId, rev, filename);
            }
        });
    }

    /**
     * 初始化多部分上传，成功后开始上传分块
     */
    public void initMultiUpload(String fileId, final String newName, final File file, final int ondup, final int partSize, final int retryTime) {
        // genpath
        String urlStr = String.format(urlFormat, host, port,"file");

        // Opens a multipart upload with osinitmultiupload (docid, size, name, mtime in
        // microseconds, ondup). On success it reports the uploadid, docid, rev and any rename
        // through onUploadInit, then starts part uploading with uploadPart. retryTime serves as
        // the part index to begin with and as the index reported on failure.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osinitmultiupload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            // 拼配字符串(附带初始化上传的param到body，body形式)
            JSONObject json = new JSONObject();
            json.put("docid", fileId);// 文档ID
            json.put("length", file.length());// 本地文件尺寸
            json.put("name", newName != null ? newName : file.getName());// 文件名称（包扩展名）
            json.put("client_mtime", file.lastModified() * 1000);// 微秒
            json.put("ondup", ondup);

            // 创建请求
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            if (uploadListener != null) {
                uploadListener.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (uploadListener != null) {
                uploadListener.onError(e, null);
            }
            return;
        }

        // 上传步骤(parse)
        multiUploadHandler = httpClient.send(HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (uploadListener != null) {
                    // The init failure is reported as a part error carrying retryTime, so the
                    // listener handles it like a failed part.
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    ((MultiUploadListener) uploadListener).onPartError(retryTime, e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String fileId = json.getString("docid");// 文档ID
                    String resultName = json.getString("name");// 文件名称（包扩展名）
                    // 可能改名
                    String rev = json.getString("rev");// rev
                    String uploadId = json.getString("uploadid");// 多部分上传端点返回的id
                    if (uploadListener != null) {
                        // The server's name is compared with the name that was sent (newName or
                        // the file's own name); onUploadInit gets it only when they differ.
                        if (!resultName.equals(newName != null ? newName : file.getName())) {
                            ((MultiUploadListener) uploadListener).onUploadInit( uploadId, fileId, resultName, rev);
                        } else {
                            ((MultiUploadListener) uploadListener).onUploadInit( uploadId, fileId, null, rev);
                        }
                    }
                    // The server's name, possibly changed, travels on as filename until the final
                    // osendupload notice.
                    uploadPart(fileId, file, rev, resultName, uploadId, partSize, retryTime);
                } catch (JSONException e) {
                    if (uploadListener != null) {
                        uploadListener.onError(e, null);
                    }
                }
            }
        });
    }

    // 上传分块
    public void uploadPart(final String fileId, final File file, final String rev, final String filename, final String uploadId,
            final int partSize, final int partIndex) {
        // Asks osuploadpart for the authorization of one part (docid, rev, uploadid, part number,
        // reqhost, https setting). The reply's authrequests object is keyed by that part number,
        // and its array is handed to uploadPartContent. Each finished part calls back here with
        // the next index, so only one part is in flight at a time.
        String urlStr = String.format(urlFormat, host, port,"file");

        // http
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osuploadpart");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject json = new JSONObject();
            json.put("docid", fileId);// 文档ID
            json.put("rev", rev);
            json.put("uploadid", uploadId);// 多部分上传端点返回的id
            // The part number is sent as text, e.g. "3", and the reply is looked up under the same
            // key.
            json.put("parts", partIndex + "");// 部分索引
            json.put("reqhost", host);
            json.put("usehttps", SharedPreference.https());
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            if (uploadListener != null) {
                uploadListener.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (uploadListener != null) {
                uploadListener.onError(e, null);
            }
            return;
        }

        multiUploadHandler = httpClient.send(HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (uploadListener != null) {
                    // Set before reporting, so the flag is already true when onPartError runs.
                    uploadRetryFlag = true;
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    ((MultiUploadListener) uploadListener).onPartError(partIndex, e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    JSONObject authRequest = json.getJSONObject("authrequests");
                    // The entry is read as text and parsed again into the array whose positions
                    // uploadPartContent reads.
                    String authRequestStr = authRequest.getString(partIndex + "");
                    JSONArray authRequestArr = new JSONArray(authRequestStr);
                    uploadPartContent(authRequestArr, file, fileId, rev,
                            filename, uploadId, partSize, partIndex);
                } catch (JSONException e) {
                    if (uploadListener != null) {
                        uploadListener.onError(e, null);
                    }
                } catch (FileNotFoundException e) {
                    if (uploadListener != null) {
                        uploadListener.onError(e, null);
                    }
                } catch (IllegalArgumentException e) {
                    if (uploadListener != null) {
                        uploadListener.onError(e, null);
                    }
                } catch (IOException e) {
                    if (uploadListener != null) {
                        uploadListener.onError(e, null);
                    }
                }
            }
        });

    }

    /**
     * PUTs one part of file, chosen by FileUtils from partSize and partIndex, to the URL and
     * headers in authrequest and reports progress across the whole file. On success it reads the
     * part's ETag and either starts the next part through uploadPart or reports the last part
     * through onPartDone. An empty file is sent as one empty body.
     */
    public void uploadPartContent(JSONArray authrequest, final File file, final String fileId, final String rev, final String filename, final String uploadId, 
            final int partSize, final int partIndex) throws IllegalArgumentException, IOException {
        // A file whose name contains any of / : ? * " < > | is refused before any request;
        // uploadPart reports the exception through onError.
        if (file != null && file.exists() && file.getName().matches(".*[/:?\\*\"<>|].*")) {throw new IllegalArgumentException("illeaglFilename");}
        
        String url;
        RequestParams params = new RequestParams();

        // Byte count of this part, later reported with the part's success; for an empty file it is
        // 0 and FileUtils is not consulted.
        int partCount = file.length()==0 ? 0 : FileUtils.getSegmentLength(file, partSize, partIndex);

        try {
            url = CustomUtil.getYDYWUrl((String) authrequest.get(1));

            for (int i = 2; i < authrequest.length(); ++i) {
                String nextline = (String) authrequest.get(i);
                int index = nextline.indexOf(":");
                String key = nextline.substring(0, index);
                String value = nextline.substring(index + 1);
                params.addHeader(key.trim(), value.trim());
            }

            if (file.length() == 0) {
                params.setBodyEntity(new InputStreamUploadEntity(new FileInputStream(file), file.length()));
            } else {
                // Only this part's segment is streamed, and its byte count is declared as the
                // entity length.
                params.setBodyEntity(new InputStreamUploadEntity(FileUtils.getSegmentStream(file, partSize, partIndex), partCount));
            }
        } catch (JSONException e) {
            if (uploadListener != null) {
                ((MultiUploadListener) uploadListener).onPartError(partIndex, e, null);            }
            return;
        }

        // 上传步骤(parse)
        if (putHandler != null && putHandler.getState() != HttpHandler.State.SUCCESS && putHandler.getState() != HttpHandler.State.CANCELLED) {
            // An unfinished earlier part transfer is cancelled before this part replaces the
            // handle.
            putHandler.cancel();
        }
        final int curCount = partCount;
        putHandler = httpClient.send(HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            long lastTime = System.currentTimeMillis();
            long lastBytes = 0;
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if(current == 0 && 0 == total){
                    return;
                }
                // Adds the bytes of the earlier parts to get a whole-file position: partSize
                // 5242880, partIndex 3 and 1000 bytes sent give 1000 + 2*5242880 = 10486760. This
                // assumes parts are numbered from 1 and the earlier parts were full size.
                long currentSum = current + (long) (partIndex - 1) * partSize;
                if (lastBytes == 0) {
                    lastBytes = currentSum;
                }
                long time = System.currentTimeMillis();
                long t = time - lastTime;
                long b = currentSum - lastBytes;
                String speedStr;
                if (t > 1 * 1000) {
                    speedStr = FileCacheManager.formatFileSizeDecimal(b / t * 1000L) + "/s";
                    lastTime = time;
                    lastBytes = currentSum;
                } else {
                    speedStr = "0KB/s";
                }
                if (uploadListener != null) {
                    ((MultiUploadListener) uploadListener).onSpeedProgress(currentSum, file.length(), speedStr);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String eTag = null;  // etag
                // Takes the first ETag header, matched without regard to case; eTag stays null if
                // there is none.
                for (Header header : responseInfo.getAllHeaders()) {
                    if ("etag".equalsIgnoreCase(header.getName())) {
                        eTag = header.getValue();
                        break;
                    }
                }

                // The next part's request is sent before onNextPartDone is called, so the listener
                // hears of the finished part while its successor is already in flight.
                if (FileUtils.hasMoreSegments(file, partSize, partIndex)) { //是否继续
                    uploadPart(fileId, file, rev, filename, uploadId, partSize, partIndex + 1);
                    if (uploadListener != null) {
                        ((MultiUploadListener) uploadListener).onNextPartDone(uploadId, partIndex, eTag, curCount, partIndex + 1);
                    }
                } else {
                    if (uploadListener != null) {
                        ((MultiUploadListener) uploadListener).onPartDone( uploadId, partIndex, eTag, curCount);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (uploadListener != null) {
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    ((MultiUploadListener) uploadListener)
                            .onPartError(partIndex, e, authResult);
                }
            }
        });
    }

    // 获取最小分块大小
    public void  fetchPartMinSize(final PartSizeListener listener) {
        // Asks the server for its minimum part size with osoption and no body; a reply without
        // partminsize calls neither listener method.
        String url = String.format(urlFormat, host, port,"file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osoption");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");

        httpClient.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                listener.onFailed();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.has("partminsize")) {
                        int partMinSize = json.getInt("partminsize");
                        listener.onPartMinSize(partMinSize);
                    }
                } catch (JSONException e) {
                    listener.onFailed();
                }
            }
        });
    }

    // 完成上传，提交各分块信息
    public void completeUpload(final String fileId, final String rev, final String filename, String uploadId, JSONObject partBody) {
        // Finishes a multipart upload with oscompleteupload (docid, rev, uploadid, the part info
        // from the caller, reqhost, https setting). The reply is multipart, so its boundary is
        // taken from Content-Type and the body is passed to sendMultipartRequest.
        String url = String.format(urlFormat, host, port,"file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "oscompleteupload");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject body;
                body = new JSONObject();
                body.put("docid", fileId);
                body.put("rev", rev);
                body.put("uploadid", uploadId);// 上传id
            body.put("partinfo", partBody);
            body.put("reqhost", host);
            body.put("usehttps", SharedPreference.https());
            StringEntity entity = new StringEntity(body.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        } catch (JSONException e) {
        }

        httpClient.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String responseInfo) {
                if (uploadListener != null) {
                    FileInfo authResult = ResponseErrorParser.getInstance().parseError(responseInfo, e, context);
                    uploadListener.onError(e, authResult);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only the first Content-Type header is read: "multipart/mixed; boundary=XYZ"
                // yields "XYZ" from the second ;-piece, and multipartBoundary stays null when
                // there is no boundary parameter.
                Header[] allHeaders = responseInfo.getAllHeaders();
                String multipartBoundary = null;
                // 只看第一个Content-Type头
                for (Header header : allHeaders) {
                    if ("Content-Type".equalsIgnoreCase(header.getName())) {
                        String[] first = header.getValue().split(";");
                        if (first.length > 1) {
                            if (first[1].trim().startsWith("boundary")) {
                                String[] second = first[1].split("=");
                                multipartBoundary = second[1];
                            }
                        }
                        break;
                    }
                }
                sendMultipartRequest(fileId, rev, filename,
                        responseInfo.result, multipartBoundary);
            }
        });
    }

    /**
     * Replaces the listener of the startDownload chain, including for callbacks still pending.
     */
    public void setDownloadListener(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Sets the listener for the multipart path and sendUploadNotice; the multipart methods need a
     * MultiUploadListener.
     */
    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Downloads straight from versionId, used as the URL, to filePath without resuming. Progress
     * carries an empty speed string, and HTTP failures reach listener.onFailure with the library's
     * message.
     */
    public void downloadToFile(String versionId, final String filePath, final DownloadListener2 listener) {

        // An unfinished earlier download of this kind is cancelled before the handle is replaced,
        // so cancelFileDownload always reaches the latest one.
        if (fileDownloadHandler != null && fileDownloadHandler.getState() != HttpHandler.State.SUCCESS && fileDownloadHandler.getState() != HttpHandler.State.CANCELLED) {
            fileDownloadHandler.cancel();
        }
         fileDownloadHandler = httpClient.download(versionId, filePath, false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                if (listener != null) {
                    listener.onProgress(current, total,"");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (listener != null) {
                    listener.onFailure(error, msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

}
