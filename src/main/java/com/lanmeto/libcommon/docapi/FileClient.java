/*
 * Issues file requests to the document server with xUtils HttpUtils: play information, thumbnails,
 * a file URL, a preview URL and a play download. Each request method builds a URL, adds method,
 * userid and tokenid query parameters, posts a body, and reports through a per-call callback
 * interface. getPlayInfo chains into queryHostInfo when the server reports status 2, so a
 * PlayInfoCallback may be answered by either request. Only the play-info request handle is kept,
 * and cancelRequest acts on that one.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FileClient {
    private static String baseUrlFormat = "http://%s:%s/v1/%s";
    private HttpUtils httpUtils;
    private String tokenId;
    private String userId;
    private String host;
    private String port;
    private Context context;
    /**
     * Set only by getPlayInfo, so it holds the latest play-info request and no other kind.
     */
    private HttpHandler<String> httpHandler;
    /**
     * Per instance, with no port and no version segment; it becomes https only when the preference
     * is true and otherwise keeps its initial http value.
     */
    private String urlFormatNoVersion = "http://%s/%s/%s";

    public FileClient(Context context, String userId, String tokenId, String host, String port) {
        this.context = context;
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.port = port;
        // 15000 ms timeout and a pool of up to 15 request threads for this client.
        httpUtils = new HttpUtils(15000);
        httpUtils.configRequestThreadPoolSize(15);

        if (AppPreferences.getBooleanValue("https_support_old_ver", true, context)) {
            baseUrlFormat = "https://%s:%s/v1/%s";
            urlFormatNoVersion = "https://%s/%s/%s";
        } else {
            baseUrlFormat = "http://%s:%s/v1/%s";
        }
        httpUtils.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());

    }

    public void getPlayInfo(final String objId, String wmRev, final String wmMode, final PlayInfoCallback callback) {

        // The file methods that use this URL all go to the same "file" resource and are told apart
        // by the method query parameter, here playinfo.
        String internalUrl = String.format(baseUrlFormat, host, port, "file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "playinfo");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", this.tokenId);
        params.addHeader("User-Agent", "Android");

        try {
            JSONObject jsPara = new JSONObject();
            jsPara.put("docid", objId);
            jsPara.put("rev", wmRev);
            // 当视频模式改为标清才传递
            if ("sd".equals(wmMode)) {
                jsPara.put("definition", wmMode);
            }
            StringEntity entity = new StringEntity(jsPara.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException | JSONException e1) {
        }

        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, internalUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject js = new JSONObject(responseInfo.result);
                    int status = js.getInt("status");
                    // sdstat is read before the status is examined, so a reply without it fails as
                    // a JSONException even for status 0 or 1.
                    int sdstat = js.getInt("sdstat");
                    // Status 0 and 1 ask the caller to retry, status 2 moves on to the host
                    // lookup, and any other status ends without calling the callback.
                    switch (status) {
                        case 0:
                        case 1:
                            if (callback != null) {
                                // needUpdate is true when the reply carries transcoding progress
                                // or a queue position, for example
                                // {"status":1,"sdstat":0,"queuepos":3}.
                                boolean includeStatus = js.has("transpercent") || js.has("queuepos");
                                callback.onStatus(true, includeStatus);
                            }
                            break;
                        case 2:
                            if (callback != null) {
                                // The full response text, the requested mode and sdstat travel
                                // through queryHostInfo unchanged and come back in onRedirect.
                                queryHostInfo(responseInfo.result, wmMode, sdstat, callback);
                            }
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    if (callback != null) {
                        // A malformed reply reports the parse exception with no FileInfo.
                        callback.onFailure(e, null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures go through ResponseErrorParser, so the callback gets both the
                // raw exception and a FileInfo.
                FileInfo errorInfo = ResponseErrorParser.getInstance().parseError(msg, error, context);
                if (null != callback) {
                    callback.onFailure(error, errorInfo);
                }
            }
        });
    }

    public void downloadThumbnail(final String objId, int wmRev, final String savePath, int width, int height, final ThumbnailCallback callback) {
        final String key = objId;
        String internalUrl = String.format(baseUrlFormat, host, port, "file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "thumbnail");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", this.tokenId);
        params.addHeader("User-Agent", "Android");

        StringEntity entity;
        try {
            JSONObject jsPara = new JSONObject();
            jsPara.put("docid", key);
            jsPara.put("height", height);
            jsPara.put("width", width);
            // Thumbnail size follows the width and height arguments, while quality is fixed at 75.
            jsPara.put("quality", 75);
            entity = new StringEntity(jsPara.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException | JSONException e) {
        }

        // The response body is written to savePath; success reports only the doc id, so callers
        // read the image from the path they supplied.
        httpUtils.download(HttpRequest.HttpMethod.POST, internalUrl, savePath, params, false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (null != callback) {
                    callback.onSuccess(objId);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                FileInfo errorInfo = ResponseErrorParser.getInstance().parseError(msg, error, context);
                if (null != callback) {
                    // Failures report the same doc id, so callers can match them to the request.
                    callback.onFailure(key, error, errorInfo);
                }
            }

        });
    }

    public void downloadPlayThumbnail(final String objId, final String savePath, final ThumbnailCallback callback) {
        final String key = objId;
        String internalUrl = String.format(baseUrlFormat, this.host, this.port, "file");

        RequestParams params = new RequestParams();
        // No size is sent for play thumbnails; the body holds only the doc id.
        params.addQueryStringParameter("method", "playthumbnail");
        params.addQueryStringParameter("userid", this.userId);
        params.addQueryStringParameter("tokenid", this.tokenId);
        params.addHeader("User-Agent", "Android");

        try {
            JSONObject jsPara = new JSONObject();
            jsPara.put("docid", key);
            StringEntity entity = new StringEntity(jsPara.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException | JSONException e1) {
        }

        httpUtils.download(HttpRequest.HttpMethod.POST, internalUrl, savePath, params, false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (null != callback) {
                    File thumFile = new File(savePath);
                    // An empty download counts as a failure
                    if (thumFile.length() == 0) {
                        // Deleting the empty file keeps a zero-byte thumbnail from being found at
                        // savePath later; the failure carries neither an exception nor a FileInfo.
                        thumFile.delete();
                        callback.onFailure(key, null, null);
                    } else {
                        callback.onSuccess(objId);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                FileInfo errorInfo = ResponseErrorParser.getInstance().parseError(msg, error, context);
                if (null != callback) {
                    callback.onFailure(key, error, errorInfo);
                }
            }
        });
    }

    /**
     * 获取文件Url
     */
    public void getFileUrl(String objId, final UrlCallback callback) {
        RequestParams params = new RequestParams();
        // Longer doc ids are sent without their first six characters
        if (objId.length() > 6) {
            // For example "abcdefg123" becomes "g123", while an id of six characters or fewer is
            // sent whole.
            objId = objId.substring(6);
        }
        params.addQueryStringParameter("docid", objId);
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");

        String internalUrl = String.format(urlFormatNoVersion, host, "file", "getfile");
        // The handle is not kept, so cancelRequest cannot stop this request.
        httpUtils.send(HttpRequest.HttpMethod.POST, internalUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // js is declared outside the try so the catch can tell an unparseable body (js
                // still null) from a parsed body that lacks url.
                JSONObject js = null;
                try {
                    js = new JSONObject(responseInfo.result);
                    String esUrl = js.getString("url");
                    if (null != callback) {
                        callback.onSuccess(esUrl);
                    }
                } catch (JSONException e) {
                    if (js == null) {
                        if (null != callback) {
                            callback.onFailure(null, "请求失败");
                        }
                        return;
                    }
                    try {
                        // A parsed body without url is treated as a server error and its
                        // errorMessage is passed on; if that is missing too, the fixed failure
                        // message is used.
                        String errorMsg = js.getString("errorMessage");
                        if (null != callback) {
                            callback.onFailure(null, errorMsg);
                        }
                    } catch (JSONException e1) {
                        if (null != callback) {
                            callback.onFailure(null, "请求失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (null != callback) {
                    // Transport failures here give only the fixed message, not a parsed FileInfo.
                    callback.onFailure(null, "请求失败");
                }
            }
        });
    }

    /**
     * Sends the doc id, eofsHost as reqhost and the https flag as usehttps, and expects a url
     * field in the reply.
     */
    public void previewFile(String objId, String eofsHost, boolean userHttps, final PreviewCallback callback) {
        String internalUrl = String.format(baseUrlFormat, host, port, "file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "previewoss");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");

        try {
            JSONObject jsPara = new JSONObject();
            jsPara.put("docid", objId);
            jsPara.put("reqhost", eofsHost);
            jsPara.put("usehttps", userHttps);

            StringEntity entity = new StringEntity(jsPara.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException | JSONException e) {
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, internalUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject js = null;
                try {
                    js = new JSONObject(responseInfo.result);
                    String previewUrl = js.getString("url");
                    if (null != callback) {
                        callback.onSuccess(previewUrl);
                    }
                } catch (JSONException e) {
                    // Same split as getFileUrl: a body that is not JSON gives the fixed message,
                    // and a JSON body without url gives its errorMessage or else the fixed
                    // message, all through onErrorMessage.
                    if (js == null) {
                        if (null != callback) {
                            callback.onErrorMessage(null, "请求失败");
                        }
                        return;
                    }
                    try {
                        String errorMsg = js.getString("errorMessage");
                        if (null != callback) {
                            callback.onErrorMessage(null, errorMsg);
                        }
                    } catch (JSONException e1) {
                        if (null != callback) {
                            callback.onErrorMessage(null, "请求失败");
                        }
                    }


                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Unlike the parse errors above, transport failures arrive at onError with a
                // FileInfo.
                FileInfo errorInfo = ResponseErrorParser.getInstance().parseError(msg, error, context);
                callback.onError(error, errorInfo);
            }
        });
    }

    public void cancelRequest() {
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    /**
     * Second step of getPlayInfo: looks up host information on the redirect resource and passes
     * the play info back with the port to use for playing.
     */
    private void queryHostInfo(final String playInfo, final String playMode, final int wmStatus, final PlayInfoCallback callback) {
        String playingEntry = AppPreferences.getStringValue("eacp", "9999", context);
        String internalUrl = String.format(baseUrlFormat, host, playingEntry, "redirect");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "gethostinfo");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", this.tokenId);
        params.addHeader("User-Agent", "Android");
        httpUtils.send(HttpRequest.HttpMethod.POST, internalUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject js = new JSONObject(responseInfo.result);
                    // https_port is read as an int and turned into text, so 443 becomes "443"; if
                    // it is missing, the redirect still goes ahead with a null port.
                    String playingPort = "" + js.getInt("https_port");
                    callback.onRedirect(playInfo, playMode, wmStatus, playingPort);
                } catch (JSONException e) {
                    callback.onRedirect(playInfo, playMode, wmStatus, null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                FileInfo errorInfo = ResponseErrorParser.getInstance().parseError(msg, error, context);
                if (null != callback) {
                    callback.onFailure(error, errorInfo);
                }
            }
        });


    }

    /**
     * Downloads the play response for the document straight into saveFile; the body names this
     * client's own host as reqhost and always sends usehttps as false.
     */
    public void playFile(String objId, final String saveFile, final PlayListener callback) {
        String internalUrl = String.format(baseUrlFormat, host, port, "file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "play");
        params.addQueryStringParameter("userid", userId);
        // No User-Agent header is added here, unlike the other file requests.
        params.addQueryStringParameter("tokenid", tokenId);

        try {
            JSONObject jsPara = new JSONObject();
            jsPara.put("docid", objId);
            jsPara.put("reqhost", host);
            jsPara.put("usehttps", false);
            StringEntity entity = new StringEntity(jsPara.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException | JSONException e1) {
        }

        httpUtils.download(HttpRequest.HttpMethod.POST, internalUrl, saveFile, params, false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The listener learns only success or failure; it must read saveFile itself and
                // gets no error detail.
                callback.onPlaySuccess();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callback.onPlayFailure();
            }
        });
    }

    /**
     * getPlayInfo calls onStatus with needRetry always true; onRedirect and onFailure may come
     * from either the play-info request or the host-info request.
     */
    public interface PlayInfoCallback {
        void onRedirect(String playInfo, String playMode, int wmStatus, String playingPort);

        void onFailure(Exception e, FileInfo errorInfo);

        void onStatus(boolean needRetry, boolean needUpdate);
    }

    /**
     * Both outcomes carry the doc id, so one callback can serve many thumbnail downloads.
     */
    public interface ThumbnailCallback {
        void onSuccess(String objId);

        void onFailure(String objId, Exception e, FileInfo errorInfo);

    }

    public interface UrlCallback {
        void onFailure(Exception e, String msg);

        void onSuccess(String url);
    }

    /**
     * Parse-level problems arrive at onErrorMessage with a text message, and transport failures
     * arrive at onError with a FileInfo.
     */
    public interface PreviewCallback {

        void onErrorMessage(Exception e, String msg);

        void onSuccess(String url);

        void onError(Exception e, FileInfo errorInfo);
    }

    public interface DownloadCallback {

        void onFailure(Exception e, String msg);

        void onProgress(int step, int num);

        void onSuccess(String savedPath, String linkUrl);
    }

    public interface PlayListener {
        void onPlaySuccess();

        void onPlayFailure();
    }

}
