/*
 * Wraps the document server's share-link, link-template and mail endpoints in asynchronous JSON
 * POSTs, all sent through one AsyncHttpClient with 3-second timeouts and reported back through the
 * nested callback interfaces. The link calls (getdetail, open, set, or a caller-named method)
 * parse the server's reply into a Five_LinkInfo. When the reply has a non-empty link, they do not
 * answer at once: fetchProtocolConfig asks auth1 getconfig whether to use HTTPS, then
 * resolveLinkHost asks redirect gethostinfo for the public host and turns the relative link into a
 * full URL before calling onSuccess. The link module uses fallbackPort, while perm1, auth1,
 * redirect and message use port. Transport or server errors are turned into a FileInfo by
 * ResponseErrorParser and passed to onFailure.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_ExternalLinkInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_LinkInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileShareClient {
    private static final String TAG = "Five_FileShareClient";
    private static String FULL_URL_FORMAT = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";

    /**
     * The same scheme switch without credentials; only fetchProtocolConfig formats it.
     */
    private static String SIMPLE_URL_FORMAT = "http://%s:%s/v1/%s?method=%s";

    private String tokenId;
    private String userId;
    private String host;
    private String port;
    /**
     * Port for every link-module call; the other modules are reached on port.
     */
    private String fallbackPort;
    private Context context;
    private AsyncHttpClient httpClient;

    /**
     * Only stores the arguments and configures the client; no request is sent until a method is
     * called.
     */
    public FileShareClient(Context context, String aUserId, String aTokenId, String aHost, String aPort, String aFallbackPort) {
        this.tokenId = aTokenId;
        this.userId = aUserId;
        this.host = aHost;
        this.port = aPort;
        this.fallbackPort = aFallbackPort;
        this.context = context;
        httpClient = new AsyncHttpClient();
        httpClient.addHeader("User-Agent", "Android");
        // All three limits are 3000 ms, so a slow server ends in onFailure after about 3 seconds.
        httpClient.setConnectTimeout(3 * 1000);
        httpClient.setResponseTimeout(3 * 1000);
        httpClient.setTimeout(3 * 1000);
        // The preference defaults to true, so HTTPS is used unless it has been explicitly stored
        // as false; both static formats are overwritten either way.
        if(AppPreferences.getBooleanValue("https_support_old_ver", true, context)){
            FULL_URL_FORMAT = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            SIMPLE_URL_FORMAT = "https://%s:%s/v1/%s?method=%s";
        }else {
            FULL_URL_FORMAT = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            SIMPLE_URL_FORMAT = "http://%s:%s/v1/%s?method=%s";
        }
    }

    /**
     * Posts {"docid": docId} to link getdetail; on a non-empty link the result arrives only after
     * the two follow-up requests in fetchProtocolConfig and resolveLinkHost.
     */
    public void getLinkDetail(String docId, final boolean isFileLink,final LinkCallback callback){
        String url = String.format(FULL_URL_FORMAT, this.host, this.fallbackPort, "link", "getdetail", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docId);
        }catch (JSONException e) {
        }

        StringEntity param = null;
        try {
            param = new StringEntity(jsonObject.toString(),    "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(this.context,url,param,"application/json",new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(callback!=null){
                    // The parser's result is forwarded as is, so onFailure may receive null.
                    FileInfo error = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);

                    // getString/getLong/getInt throw when the key is absent, so link, endtime,
                    // perm and password are required, and a reply missing any of them ends in
                    // onFailure(null).
                    String fileLink = json.getString("link");
                    long endTime = json.getLong("endtime");
                    int perm = json.getInt("perm");
                    String password = json.getString("password");
                    // -1 stands in when the reply carries no limittimes key.
                    int limittimes = -1;
                    if (json.has("limittimes")) {
                        limittimes = json.getInt("limittimes");
                    }

                    Five_LinkInfo linkInfo = new Five_LinkInfo();
                    // An empty link is reported as a closed link with isOpen false and no other
                    // fields set, and no host lookup is made.
                    if (TextUtils.isEmpty(fileLink)) {
                        if (callback != null) {
                            linkInfo.setIsOpen(false);
                            callback.onSuccess(linkInfo);
                        }
                        return;
                    }
                    linkInfo.setLink(fileLink);
                    linkInfo.setIsOpen(true);
                    linkInfo.setEndtime(endTime);
                    linkInfo.setPerm(perm);
                    linkInfo.setPassword(password);
                    linkInfo.setLimittimes(limittimes);
                    // The link here is the server's relative value; the callback fires later from
                    // resolveLinkHost, or from onFailure if either follow-up request fails.
                    fetchProtocolConfig(linkInfo, callback);
                } catch (JSONException je) {
                    je.printStackTrace();
                    // Unlike the other branches, this call does not check callback for null.
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * Posts {"docid"} to link open; unlike getLinkDetail, limittimes and result are required here,
     * so a reply lacking either goes to onFailure(null).
     */
    public void openLink(String docid,final LinkCallback callback){
        String url = String.format(FULL_URL_FORMAT, this.host, this.fallbackPort, "link", "open", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docid);
        }catch (JSONException e) {
        }

        StringEntity param = null;
        try {
            param = new StringEntity(jsonObject.toString(),    "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        httpClient.post(this.context, url, param, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    FileInfo error = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);

                    String fileLink = json.getString("link");
                    long endTime = json.getLong("endtime");
                    int perm = json.getInt("perm");
                    String password = json.getString("password");
                    int limittimes = json.getInt("limittimes");
                    int result = json.getInt("result");

                    Five_LinkInfo linkInfo = new Five_LinkInfo();
                    // With no link, only result is copied, and isOpen keeps whatever default
                    // Five_LinkInfo gives it.
                    if (TextUtils.isEmpty(fileLink)) {
                        linkInfo.setResult(result);
                        if (callback != null) { callback.onSuccess(linkInfo); }
                        return;
                    }
                    linkInfo.setLink(fileLink);
                    linkInfo.setIsOpen(true);
                    linkInfo.setEndtime(endTime);
                    linkInfo.setPerm(perm);
                    linkInfo.setPassword(password);
                    linkInfo.setLimittimes(limittimes);
                    linkInfo.setResult(result);
                    fetchProtocolConfig(linkInfo, callback);
                } catch (JSONException je) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * Posts {"docid"} to link close; the reply body is never read.
     */
    public void closeLink(String docid,final CloseLinkCallback callback){
        String url = String.format(FULL_URL_FORMAT, this.host, this.fallbackPort, "link", "close", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docid);
        }catch (JSONException e) {
        }

        StringEntity param = null;
        try {
            param = new StringEntity(jsonObject.toString(),    "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(this.context,url,param,"application/json",new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    FileInfo error = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Every success status is reported as a closed link with isOpen false; callback is
                // not checked for null here.
                Five_LinkInfo linkInfo = new Five_LinkInfo();
                linkInfo.setIsOpen(false);
                callback.onSuccess(linkInfo);
            }
        });
    }

    /**
     * Posts docid, open, endtime, perm and limittimes to link set; all six reply keys, including
     * limittimes and result, are required.
     */
    public void setLink(String docid,boolean open,long endtime,int perm,int limittimes, final LinkCallback callback){
        String url = String.format(FULL_URL_FORMAT, this.host, this.fallbackPort, "link", "set", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docid);
            jsonObject.put("open",open);
            jsonObject.put("endtime", endtime);
            jsonObject.put("perm", perm);
            jsonObject.put("limittimes", limittimes);
        }catch (JSONException e) {
        }

        StringEntity param = null;
        try {
            param = new StringEntity(jsonObject.toString(),    "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(this.context,url,param,"application/json",new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    FileInfo error = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    JSONObject json = new JSONObject(responseString);

                    String fileLink = json.getString("link");
                    long endTime = json.getLong("endtime");
                    int perm = json.getInt("perm");
                    String password = json.getString("password");
                    int limittimes = json.getInt("limittimes");
                    int result = json.getInt("result");

                    Five_LinkInfo linkInfo = new Five_LinkInfo();
                    // When the server returns no link, the saved settings are still handed back
                    // with isOpen false, so the caller can see endtime, perm, password, limittimes
                    // and result without a host lookup.
                    if (TextUtils.isEmpty(fileLink)) {
                        if (callback != null) {
                            linkInfo.setIsOpen(false);
                            linkInfo.setEndtime(endTime);
                            linkInfo.setPerm(perm);
                            linkInfo.setPassword(password);
                            linkInfo.setLimittimes(limittimes);
                            linkInfo.setResult(result);
                            callback.onSuccess(linkInfo);
                        }
                    } else {
                        linkInfo.setLink(fileLink);
                        linkInfo.setIsOpen(true);
                        linkInfo.setEndtime(endTime);
                        linkInfo.setPerm(perm);
                        linkInfo.setPassword(password);
                        linkInfo.setLimittimes(limittimes);
                        linkInfo.setResult(result);
                        // A non-empty link goes through the protocol and host lookups before the
                        // callback sees it.
                        fetchProtocolConfig(linkInfo, callback);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    if (callback != null) { callback.onFailure(null); }
                }
            }
        });
    }

    /**
     * Same body as setLink, but the server method in the URL is the caller's method string, e.g.
     * "set" gives link?method=set.
     */
    public void setLinkByAction(String method, String docid,boolean open,long endtime,int perm,int limittimes, final LinkCallback callback){
        String url = String.format(FULL_URL_FORMAT, this.host, this.fallbackPort, "link", method, userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docid", docid);
            jsonObject.put("open",open);
            jsonObject.put("endtime", endtime);
            jsonObject.put("perm", perm);
            jsonObject.put("limittimes", limittimes);
        }catch (JSONException e) {
        }

        StringEntity param = null;
        try {
            param = new StringEntity(jsonObject.toString(),    "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(this.context,url,param,"application/json",new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    FileInfo error = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    JSONObject json = new JSONObject(responseString);

                    String fileLink = json.getString("link");
                    long endTime = json.getLong("endtime");
                    int perm = json.getInt("perm");
                    String password = json.getString("password");
                    // Missing limittimes becomes -1 and missing result becomes 0, so only link,
                    // endtime, perm and password must be present.
                    int limittimes = -1;
                    if (json.has("limittimes")) {
                        limittimes = json.getInt("limittimes");
                    }
                    int result = 0;
                    if (json.has("result")) {
                        result = json.getInt("result");
                    }
                    Five_LinkInfo linkInfo = new Five_LinkInfo();
                    // With no link, only result is filled in, as in openLink.
                    if (TextUtils.isEmpty(fileLink)) {
                        linkInfo.setResult(result);
                        if (callback != null) { callback.onSuccess(linkInfo); }
                    } else {
                        linkInfo.setLink(fileLink);
                        linkInfo.setIsOpen(true);
                        linkInfo.setEndtime(endTime);
                        linkInfo.setPerm(perm);
                        linkInfo.setPassword(password);
                        linkInfo.setLimittimes(limittimes);
                        linkInfo.setResult(result);
                        fetchProtocolConfig(linkInfo, callback);
                    }
                } catch (JSONException je) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * Posts with no body to perm1 getexternallinktemplate on port.
     */
    public void getExternalLinkTemplate(final ExternalLinkTemplateCallback callback){
        String url = String.format(FULL_URL_FORMAT, this.host, this.port, "perm1", "getexternallinktemplate", userId, tokenId);
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    FileInfo error = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only HTTP 200 is handled; any other success status ends without calling the
                // callback.
                if (statusCode == HttpStatus.SC_OK) {
                    try{
                        JSONObject json = new JSONObject(responseString);
                        Five_ExternalLinkInfo externalLink = new Five_ExternalLinkInfo();
                        externalLink.setLimitexpiredays(json.getBoolean("limitexpiredays"));
                        externalLink.setAllowexpiredays(json.getInt("allowexpiredays"));
                        externalLink.setAllowperm(json.getInt("allowperm"));
                        externalLink.setDefaultperm(json.getInt("defaultperm"));
                        externalLink.setLimitaccesstimes(json.getBoolean("limitaccesstimes"));
                        externalLink.setAllowaccesstimes(json.getInt("allowaccesstimes"));
                        externalLink.setAccesspassword(json.getBoolean("accesspassword"));
                        // All seven keys are required; a parse failure is passed to
                        // onSuccess(null), not onFailure, so callers must accept a null template.
                        callback.onSuccess(externalLink);
                    }catch (JSONException je){callback.onSuccess(null);}
                }
            }
        });
    }

    /**
     * Second step of the link chain, reached only after a reply with a non-empty link; it chooses
     * the URL scheme for resolveLinkHost.
     */
    private void fetchProtocolConfig(final Five_LinkInfo link, final LinkCallback callback) {
        String url = String.format(SIMPLE_URL_FORMAT, host, port, "auth1", "getconfig");
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    FileInfo error = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A success status other than 200 ends the chain without any callback.
                if (statusCode == HttpStatus.SC_OK) {
                    try{
                        JSONObject json = new JSONObject(responseString);
                        boolean useHttps = false;
                        boolean found = false;
                        try {
                            // getBoolean throws when the key is missing or not a boolean, and the
                            // empty catch leaves found false so the port rule below decides.
                            useHttps = json.getBoolean("https");
                            found = true;
                        } catch (JSONException je) {
                        }
                        // Without an "https" entry, port 9999 means HTTPS
                        if (!found && "9999".equals(port)) {
                            useHttps = true;
                        }

                        // The decided scheme is passed on, and the original link object keeps
                        // travelling through the chain.
                        resolveLinkHost(link, useHttps, callback);
                    }catch (JSONException je){
                        // Reached only when the reply is not a JSON object.
                        callback.onFailure(null);
                    }

                }
            }
        });
    }

    public void resolveLinkHost(final Five_LinkInfo link, final boolean https, final LinkCallback callback) {
        String url = String.format(FULL_URL_FORMAT, this.host, port, "redirect", "gethostinfo", this.userId, this.tokenId);
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    FileInfo error = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    JSONObject json = new JSONObject(responseString);
                    // This local host is the one returned by the server; it hides the field
                    // this.host, which was used only to reach this endpoint.
                    String host = json.getString("host");
                    StringBuffer link2 = null;
                    // HTTPS reads https_port and HTTP reads port from the reply; a missing key
                    // throws and ends in onFailure(null).
                    if (https) {
                        link2 = new StringBuffer("https://");
                        link2.append(host).append(":").append(json.getString("https_port")).append("/link/");
                    } else {
                        link2 = new StringBuffer("http://");
                        link2.append(host).append(":").append(json.getString("port")).append("/link/");
                    }
                    link2.append(link.getLink());
                    link.setLink(link2.toString());
                    if (callback != null) {
                        callback.onSuccess(link);
                    }
                }catch (JSONException je) {
                    callback.onFailure(null);
                }
            }
        });
    }



    /**
     * 发送邮件回调方法
     */
    public interface MailCallback{
        // 数据加载成功
        void onSuccess();
        /**
         * error is whatever ResponseErrorParser returns for the failed request.
         */
        void onFailure(FileInfo error);
    }

    /**
     * 获取外链回调方法
     */
    public interface LinkCallback{
        // 数据加载成功
        void onSuccess(Five_LinkInfo linkInfo);
        /**
         * error may be null, either from the parser or when a reply could not be parsed as the
         * expected JSON.
         */
        void onFailure(FileInfo error);
    }

    /**
     * 关闭外链回调方法
     */
    public interface CloseLinkCallback{
        // 数据加载成功
        void onSuccess(Five_LinkInfo linkInfo);
        /**
         * error may be null when ResponseErrorParser returns no result.
         */
        void onFailure(FileInfo error);
    }

    /**
     * 获取外链信息模板
     */
    public interface ExternalLinkTemplateCallback{
        // 数据加载成功
        void onSuccess(Five_ExternalLinkInfo login);
        /**
         * Never called for parse failures; those arrive as onSuccess(null).
         */
        void onFailure(FileInfo error);
    }

    /**
     * Posts {"mailto": [...], "subject": "", "content": content} to message sendmail on port; the
     * callback is required, since neither handler checks it for null.
     */
    public void sendMail(ArrayList<String> mailTo,String content,final MailCallback callback){
        String url = String.format(FULL_URL_FORMAT, this.host, this.port, "message", "sendmail", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        // Each string in mailTo becomes one element of the mailto array, in list order.
        JSONArray jsonArray = new JSONArray(mailTo);
        try {
            jsonObject.put("mailto", jsonArray);
            jsonObject.put("subject", "");
            jsonObject.put("content", content);
        }catch (JSONException e) {
        }

        StringEntity param = null;
        try {
            param = new StringEntity(jsonObject.toString(),    "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        httpClient.post(this.context, url,param,"application/json",new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FileInfo error = ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any success status counts as sent; the reply body is not inspected.
                callback.onSuccess();
            }
        });
    }
}
