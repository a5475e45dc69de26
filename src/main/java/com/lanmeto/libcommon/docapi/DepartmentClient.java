/*
 * Sends department queries to the document server's department resource over an AsyncHttpClient
 * and hands the raw response text, or a parsed error, to a DepartmentCallback. The constructor
 * fixes the URL scheme from the https preference and sets three-second timeouts. Each request
 * method then formats an authenticated URL carrying the method name, user id and token id, posts
 * it, and forwards the result asynchronously. Success passes the body through unparsed, while
 * failures go through ResponseErrorParser to become a FileInfo.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentClient {
    /**
     * Static and rewritten by every constructor, so the scheme chosen by the most recent instance
     * applies to all; the placeholders are host, port, resource, method, user id and token id.
     */
    private static String authUrlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
    private static String urlFormat = "http://%s:%s/v1/%s?method=%s";
    private static final String TAG = "Five_OrganizationClient";
    private AsyncHttpClient httpClient;
    private String tokenId;
    private String userId;
    private String host;
    private String port;
    private Context context;
    private String appVersion;

    public DepartmentClient(Context context, String userId, String tokenId,
                            String host, String port, String appVersion) {
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.port = port;
        this.appVersion = appVersion;
        this.context = context;
        this.httpClient = new AsyncHttpClient();
        this.httpClient.addHeader("User-Agent", "Android");
        // Connect, response and overall timeouts are all 3000 ms, so a slow server fails the
        // request after about three seconds.
        this.httpClient.setConnectTimeout(3000);
        this.httpClient.setResponseTimeout(3000);
        this.httpClient.setTimeout(3000);
        // The preference defaults to true when unset, so https is used unless it was stored as
        // false.
        if (AppPreferences.getBooleanValue("https_support_old_ver", true, context))
        {
            authUrlFormat = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            urlFormat="https://%s:%s/v1/%s?method=%s";
        }else {
            authUrlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            urlFormat="http://%s:%s/v1/%s?method=%s";
        }
        httpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    public void getRoots(final DepartmentCallback callback) {
        String internalUrl = String.format(authUrlFormat, host, port, "department", "getroots", userId, this.tokenId);

        this.httpClient.post(internalUrl, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onSuccess(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The failure body and throwable are turned into a FileInfo, so callers get one
                // error shape for both network and server errors.
                FileInfo errorInfo =  ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                callback.onError(errorInfo);
            }
        });
    }

    /**
     * The caller supplies the method name, so this one request shape serves any department method
     * whose body is just a depid.
     */
    public void queryDepartment(String depid, String method, final DepartmentCallback callback) {
        String internalUrl = String.format(authUrlFormat, host, port, "department", method, userId, this.tokenId);

        JSONObject jsPara = new JSONObject();
        try {
            jsPara.put("depid", depid);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsPara.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        // The context is passed so that AsyncHttpClient can group this request with others from
        // the same context for cancellation.
        this.httpClient.post(this.context, internalUrl, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onSuccess(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FileInfo errorInfo =  ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                callback.onError(errorInfo);
            }
        });
    }

    public void searchDepartments(String keys, final DepartmentCallback callback) {
        String internalUrl = String.format(authUrlFormat, host, port, "department", "search", userId, this.tokenId);

        JSONObject jsPara = new JSONObject();
        try {
            // The search text is sent unchanged under "key"; for example "sales" posts
            // {"key":"sales"} to method=search.
            jsPara.put("key", keys);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsPara.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(this.context, internalUrl, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onSuccess(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FileInfo errorInfo =  ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                callback.onError(errorInfo);
            }
        });
    }

    /**
     * onSuccess gets the raw response text, which the caller must parse; onError gets the FileInfo
     * built by ResponseErrorParser.
     */
    public interface DepartmentCallback {
        void onSuccess(String response);

        void onError(FileInfo errorInfo);
    }
}
