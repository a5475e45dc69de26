/*
 * Calls the server's versioned HTTP(S) endpoints for login, token lifetime, server configuration,
 * third-party authentication, password change, device erase, share settings and terms of use. Each
 * public method builds a URL from urlFormat, host, port and a service segment such as auth1, user,
 * perm1, device or config. It may post a UTF-8 JSON body and then hands the reply to an anonymous
 * TextHttpResponseHandler. Results go back through a per-call callback interface or through the
 * registered LoginListener or TicketListener, and several handlers also write flags into
 * AppPreferences. The single pendingRequest handle is shared by login, refreshToken, eraseDevice
 * and revokeToken, which cancel, skip or replace one another's request through it.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.login.Five_AuthInfoNew;
import com.lanmeto.libcommon.zfive.bean.login.Five_OAuthInfo;
import com.lanmeto.libcommon.zfive.bean.login.Five_UserInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.utils.AnyShareException;
import com.lanmeto.libcommon.utils.RSAEncrypt;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one HTTP client, so headers and timeouts set on it stay in force for every
 * later call made through this instance.
 */
public class LoginClient {

    private static String urlFormat = "http://%s:%s/v1/%s";

    private static final String TAG = "Five_LoginClient";
    /**
     * Every request from this instance goes through this client. The User-Agent header added in
     * the constructor and any timeout changed by setTimeout apply to all later requests.
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    private String host, port;

    /**
     * Holds the most recent request started by login, refreshToken, eraseDevice or revokeToken.
     * Each of those replaces it when it posts; isFinished on it decides whether to cancel or skip.
     */
    private RequestHandle pendingRequest;

    /**
     * Set through setTicketListener and read only by getAuthByTicket's handlers. While it is null,
     * results are dropped.
     */
    private TicketListener ticketListener;
    /**
     * Set through setLoginListener and read only by getOAuthInfo's handlers. While it is null,
     * results are dropped.
     */
    private LoginListener loginListener;

    /**
     * The context is used only to read the scheme preference and is not kept.
     */
    public LoginClient(Context context, String host, String port) {
        client.addHeader("User-Agent", "Android");

        // 15-second default for connect, response and overall timeouts, until getUserInfo,
        // getExtAppUrl or getShareDocConfig sets another value.
        setTimeout(15000);

        this.host = host;
        this.port = port;

       // The preference defaults to true, so https is used unless the flag was stored as false.
       boolean enable_ssl = AppPreferences.getBooleanValue("https_support_old_ver", true, context);
        // Because the field is static, the most recently constructed instance decides the scheme
        // for every instance in the process.
        if(enable_ssl){
            urlFormat = "https://%s:%s/v1/%s";
        }else {
            urlFormat = "http://%s:%s/v1/%s";
        }
    }

    /**
     * getOemConfig delivers the parsed agreement text and auto-pop flag here. Transport or JSON
     * errors call onFailure.
     */
    public interface OemConfigCallback {
        void onConfigLoaded(String agreementText, boolean autoPop);
        void onFailure();
    }
    /**
     * agreeTermsOfUse calls onSuccess for any success reply, without checking the status code or
     * body.
     */
    public interface TermsCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Posts the token id to auth1 with method revoketoken, then clears the stored token. Only
     * logout's handlers call this, so it always runs after a logout attempt.
     */
    private void revokeToken(Context context, String tokenId) {
        String url = String.format(urlFormat, host, port, "auth1");
        JSONObject json = new JSONObject();
        try {
            json.put("tokenid", tokenId);
        } catch (JSONException e) {
        }

        // If encoding fails, entity stays null and the post is sent with no body.
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }

        // Cancels any login, refreshToken or eraseDevice request still running, so the revocation
        // takes over the shared handle.
        if (pendingRequest != null && !pendingRequest.isFinished()) {

            pendingRequest.cancel(true);
        }

        String paras = "?method=revoketoken";
        pendingRequest = client.post(context, url + paras, entity, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // On the success path only a 200 clears the token, and other success codes
                        // leave it in place. The failure path below clears it unconditionally.
                        if (statusCode == 200) {
                            // After these two writes, AppPreferences holds -1 under token_expires
                            // and an empty token id.
                            AppPreferences.setIntValue("token_expires", -1, context);
                            AppPreferences.setTokenId(context, "");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        AppPreferences.setIntValue("token_expires", -1, context);
                        AppPreferences.setTokenId(context, "");
                    }

                });
    }

    /**
     * Applies the same millisecond value to connect, response and overall timeouts of the shared
     * client. The value persists: after getUserInfo runs, later calls keep 5000 ms until another
     * method changes it.
     */
    private void setTimeout(int timeout) {
        client.setConnectTimeout(timeout);
        client.setResponseTimeout(timeout);
        client.setTimeout(timeout);
    }

    /**
     * Fetches auth1 getconfig with no body and copies server flags into AppPreferences. There is
     * no callback, so callers see the result only by reading preferences after the reply arrives.
     */
    public void loadServerConfig(final Context context) {
        String url = String.format(urlFormat, host, port, "auth1");
        client.post(url + "?method=getconfig", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Non-200 success codes and all failures leave every stored flag untouched.
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // A missing server_version stores an empty string rather than keeping the
                        // previous value.
                        String version = "";
                        if (json.has("server_version")) {
                            version = json.getString("server_version");
                        }
                        AppPreferences.setServerVersion(context, version);
                        //判断是否开启密盘功能
                        boolean enable_secret_mode = false;
                        if (json.has("enable_secret_mode")) {
                            enable_secret_mode = json.getBoolean("enable_secret_mode");
                        }
                        AppPreferences.setEnableSecretMode(context, enable_secret_mode);
                        // The Cjsjy flag is true only when thirdauth.id equals "cjsjy". A missing
                        // thirdauth object or a missing id both store false.
                        if(json.has("thirdauth")){
                            JSONObject thirdauth = json.getJSONObject("thirdauth");
                            if(thirdauth.has("id")){
                               String id = thirdauth.getString("id");
                               if("cjsjy".equals(id)) {
                                   AppPreferences.setCjsjy(context, true);
                               }
                               else
                                   AppPreferences.setCjsjy(context, false);
                            }else {
                                AppPreferences.setCjsjy(context, false);
                            }
                        }else {
                            AppPreferences.setCjsjy(context, false);
                        }
                        // https and enable_doc_comment are written only when present, so an absent
                        // key keeps whatever was stored before.
                        if (json.has("https")) {
                            boolean https = json.getBoolean("https");
                            AppPreferences.setHttps(context,https);
                        }
                        if (json.has("enable_doc_comment")) {
                            boolean enable_doc_comment = json.getBoolean("enable_doc_comment");
                            AppPreferences.setEnableDocComment(enable_doc_comment,context);
                        }

                        // Read from the nested extapp object with optBoolean, so a missing or
                        // non-boolean value gives false rather than an exception.
                        boolean enable_chaojibiaoge = false;
                        if (json.has("extapp")) {
                            JSONObject extapp = json.getJSONObject("extapp");
                            enable_chaojibiaoge = extapp.optBoolean("enable_chaojibiaoge", false);
                        }
                        AppPreferences.setEnableChaojibiaoge(context, enable_chaojibiaoge);
                    } catch (JSONException e) {
                        // A parse error part-way through keeps the writes already made and resets
                        // only Cjsjy and chaojibiaoge. For example, a non-boolean https value
                        // after server_version was stored keeps the new version but sets both of
                        // these flags to false.
                        AppPreferences.setCjsjy(context,false);
                        AppPreferences.setEnableChaojibiaoge(context,false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });

    }


    //获取第三方登录id
    public interface ThirdAuthCallback {
        /**
         * authId is null when the config has no thirdauth.id.
         */
        void onSuccess(String authId);
        /**
         * errString is the raw response body, or the fixed timeout message when there is no body.
         */
        void onFailure(String errString);
    }

    /**
     * Fetches the same getconfig reply as loadServerConfig but only passes thirdauth.id to the
     * callback, storing nothing.
     */
    public void getThirdAuthId(Context context, ThirdAuthCallback callback) {
        String url = String.format(urlFormat, host, port, "auth1");
        client.post(url + "?method=getconfig", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A success code other than 200 calls neither callback method.
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // getJSONObject and getString throw when a key is missing, which leads to
                        // onSuccess(null) rather than onFailure.
                        JSONObject thirdauth = json.getJSONObject("thirdauth");
                        String id = thirdauth.getString("id");
                        callback.onSuccess(id);
                    } catch (JSONException e) {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-null body is passed on as the message. Only a null body uses the fixed
                // timeout text, whatever the actual cause.
                if (responseString != null) {
                    callback.onFailure(responseString.toString());
                }else{
                    callback.onFailure("登录失败，您的请求已超时");
                }
            }
        });
    }

    /**
     * Posts ostype 2 to auth1 logout, taking userid and tokenid from AppPreferences. Afterwards it
     * revokes the token on any failure or a 200; other success codes skip revocation.
     */
    public void logout(Context context) {

        String url = String.format(urlFormat, host, port, "auth1");
        JSONObject json = new JSONObject();
        try {
            json.put("ostype", 2);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }

        // Both ids are read from preferences when the call starts and are concatenated into the
        // query as stored.
        String paras = "?method=logout&userid=" + AppPreferences.getUserId(context) + "&tokenid="
                + AppPreferences.getTokenId(context);
        client.post(context, url + paras, entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (statusCode == 200) {
                    // The token id is read again when the reply arrives, so revokeToken sends
                    // whatever is stored at that moment.
                    revokeToken(context, AppPreferences.getTokenId(context));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                revokeToken(context, AppPreferences.getTokenId(context));
            }
        });

    }


    //获取oauth信息
    public interface LoginListener {
        /**
         * Used by getOAuthInfo when its path is "auth1". The refresh pair below is used for any
         * other path.
         */
        void onSuccess(Five_OAuthInfo oAuthInfo);

        /**
         * FileInfo is used here as an error carrier: kind holds a code, such as 400004 for bad
         * JSON, and name holds the message.
         */
        void onFailure(FileInfo errString);

        void onRefreshSuccess(Five_OAuthInfo oAuthInfo);

        void onRefreshFailure(FileInfo errString);
    }

    /**
     * path is both the URL's service segment and the switch between the listener's normal and
     * refresh methods.
     */
    public void getOAuthInfo(Context context, String path) {
        String url = String.format(urlFormat, host, port, path);
        client.post(url + "?method=getoauthinfo", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    try {
                        // Five_OAuthInfo parses the body itself. A JSONException from it becomes
                        // error code 400004 for the listener.
                        Five_OAuthInfo oAuthInfo = new Five_OAuthInfo(responseString);
                        if (loginListener != null) {
                            if ("auth1".equals(path)) {
                                loginListener.onSuccess(oAuthInfo);
                            } else {
                                loginListener.onRefreshSuccess(oAuthInfo);
                            }
                        }
                    } catch (JSONException e) {
                        FileInfo item = new FileInfo();
                        item.kind = 400004;
                        item.name = "json格式非法";
                        if (loginListener != null) {
                            if ("auth1".equals(path)) {
                                loginListener.onFailure(item);
                            } else {
                                loginListener.onRefreshFailure(item);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // ResponseErrorParser builds the error from body and throwable. If it returns
                // null, the listener hears nothing.
                FileInfo item = ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                if (item != null) {
                    if (loginListener != null) {
                        if ("auth1".equals(path)) {
                            loginListener.onFailure(item);
                        } else {
                            loginListener.onRefreshFailure(item);
                        }
                    }
                }
            }
        });
    }

    /**
     * Handlers read the field when they complete, so replacing or clearing the listener also
     * affects requests already in flight.
     */
    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    public interface TicketListener {

        /**
         * Part of the listener contract together with onLogout.
         */
        void onExpiresUpdated(long expires);

        void onLogout();

        /**
         * getAuthByTicket calls onSuccess/onFailure for path "auth1" and the refresh pair for any
         * other path.
         */
        void onSuccess(Five_AuthInfoNew item);

        void onFailure(FileInfo errString);

        void onRefreshSuccess(Five_AuthInfoNew item);

        void onRefreshFailure(FileInfo errString);
    }

    /**
     * Handlers read the field when they complete, so a change here also reaches requests already
     * in flight.
     */
    public void setTicketListener(TicketListener listener) {
        this.ticketListener = listener;
    }

    //根据ticket获取用户信息
    public void getAuthByTicket(final Context context, String ticket, String service, final String path) throws UnsupportedEncodingException {
        // Posts the ticket and service as JSON to getbyticket on the service segment named by
        // path.
        String url = String.format(urlFormat, host, port, path);
        JSONObject json = new JSONObject();
        try {
            json.put("ticket", ticket);
            json.put("service", service);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }
        client.post(context, url + "?method=getbyticket", entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // The status code is not checked: any success body that parses becomes a result,
                // and a body that fails to parse leaves old null, so the listener is not called.
                Five_AuthInfoNew old = null;
                try {
                    old = new Five_AuthInfoNew(responseString);
                } catch (JSONException e) {
                }
                if (old != null) {
                    if (ticketListener != null) {
                        if ("auth1".equals(path)) {
                            ticketListener.onSuccess(old);
                        } else {
                            ticketListener.onRefreshSuccess(old);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FileInfo item = ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                // A null result from the parser skips the listener entirely.
                if (item != null) {
                    if (ticketListener != null) {
                        if ("auth1".equals(path)) {
                            ticketListener.onFailure(item);
                        } else {
                            ticketListener.onRefreshFailure(item);
                        }
                    }
                }
            }
        });
    }

    /**
     * onFailure may receive a null FileInfo, because the transport-failure path passes on the
     * parser's result unchecked.
     */
    public interface SecurityDeviceCallback {
        void onSuccess();
        void onFailure(FileInfo errString);
    }

    /**
     * Sends thirdpartyid and a nested params object holding account and key to
     * validatesecuritydevice, then reports the server's boolean verdict.
     */
    public void validateSecurityDevice(final Context context, String thirdpartyid, String account, String key, final SecurityDeviceCallback callback) {
        String url = String.format(urlFormat, host, port, "auth1");

        JSONObject json = new JSONObject();
        try {
            json.put("thirdpartyid", thirdpartyid);
            JSONObject params = new JSONObject();
            params.put("account",account);
            params.put("key",key);
            json.put("params",params);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }
        client.post(context, url + "?method=validatesecuritydevice", entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
               // Non-200 success codes call neither callback method.
               if(statusCode == 200){
                    try{
                        JSONObject json = new JSONObject(responseString);
                        // A result of true calls onSuccess and false gives code -101 with a
                        // wrong-code message. A missing or non-boolean result throws, which gives
                        // code 400004.
                        if(Boolean.valueOf(json.getBoolean("result"))){
                            callback.onSuccess();
                        }else {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.kind = -101;
                            fileInfo.name = "令牌验证码错误！";
                            callback.onFailure(fileInfo);
                        }
                    } catch (JSONException e) {
                        FileInfo item = new FileInfo();
                        item.kind = 400004;
                        item.name = "json格式非法";
                        callback.onFailure(item);
                    }
               }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FileInfo item = ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                // Unlike the listener-based methods, the parsed item is passed on even when it is
                // null.
                callback.onFailure(item);
            }
        });

    }

    public interface OAuthConfigCallback {
        /**
         * oAuthInfo is null when the config lacks any of the required thirdauth fields.
         */
        public void onSuccess(Five_OAuthInfo oAuthInfo);
        public void onFailure(String failure);
    }

    /**
     * Builds a Five_OAuthInfo from getconfig's thirdauth block: authServer goes to mAuthurl, id to
     * mAuthserver, the inverse of hideThirdLogin to mIsenabled and the optional appKey to
     * mRedirectserver.
     */
    public void getOAuthConfig(OAuthConfigCallback callback) {
        String url = String.format(urlFormat, host, port, "auth1");
        client.post(url + "?method=getconfig", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    try{
                        JSONObject json = new JSONObject(responseString);
                        JSONObject thirdauth =json.getJSONObject("thirdauth");
                        String id =thirdauth.getString("id");
                        JSONObject config =thirdauth.getJSONObject("config");
                        String authserver =config.getString("authServer");
                        // authServer and hideThirdLogin are required, and a missing one leads to
                        // onSuccess(null). With hideThirdLogin false, mIsenabled becomes true.
                        boolean hidethirdlogin =config.getBoolean("hideThirdLogin");
                        // Stays empty when appKey is absent, so only this field is optional.
                        String redirectserver = "";
                        if (config.has("appKey")) {
                            redirectserver = config.getString("appKey");
                        }
                        Five_OAuthInfo oAuthInfo = new Five_OAuthInfo();
                        oAuthInfo.mAuthurl = authserver;
                        oAuthInfo.mAuthserver = id;
                        oAuthInfo.mIsenabled = !hidethirdlogin;
                        oAuthInfo.mRedirectserver = redirectserver;
                        callback.onSuccess(oAuthInfo);
                    }catch (JSONException e){
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    callback.onFailure(responseString.toString());
                }else{
                    callback.onFailure("登录失败，您的请求已超时");
                }
            }
        });
    }

    /**
     * e is the JSONException for a body that could not be parsed, and null for transport failures.
     */
    public interface AuthCallback {
        public void onSuccess(Five_AuthInfoNew authInfo);
        public void onFailure(Exception e, String failure);
    }

    /**
     * Posts the account, encrypted password and device info to auth1 getnew and returns the parsed
     * Five_AuthInfoNew.
     */
    public void login(String account, String password, JSONObject deviceInfo, final Context context, final AuthCallback callback) {
        String url = String.format(urlFormat, host, port, "auth1");

        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            // The password field carries the Base64 ciphertext produced by encryptPassword.
            String e_pwd = encryptPassword(password,context);
            json.put("password",e_pwd);
            json.put("deviceinfo",deviceInfo);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }

        String paras = "?method=getnew";
        // Stores the handle without checking it, so refreshToken and eraseDevice are skipped while
        // this login is running, and cancelRequest or a revokeToken call can abort it.
        pendingRequest = client.post(context, url + paras, entity, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // Non-200 success codes call neither callback method.
                        if (statusCode == 200) {
                            try {
                                Five_AuthInfoNew old = new Five_AuthInfoNew(responseString);
                                callback.onSuccess(old);
                            } catch (JSONException e) {
                                String errString = "登录失败，验证信息失败";
                                callback.onFailure(e,errString);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        // Choice of message: a body is passed as-is. Otherwise a throwable whose
                        // text contains "timed out" gives the timeout message, and anything else
                        // gives the generic verification-failure message.
                        if (responseString != null) {
                            callback.onFailure(null,responseString.toString());
                        }else if(throwable.toString().contains("timed out")){
                            callback.onFailure(null,"登录失败，您的请求已超时");
                        }else{
                            String errString = "登录失败，验证信息失败";
                            callback.onFailure(null,errString);
                        }
                    }
                });
    }
    /**
     * 根据第三方ticket获取用户信息
     */


    public void loginByThirdParty(Context context, String thirdpartyid, String ticket,String appId, JSONObject deviceInfo, final AuthCallback callback) {
        // Sends thirdpartyid, a params object with the ticket, and device info to getbythirdparty.
        // Reply handling matches login, but the request is not stored in pendingRequest, so
        // cancelRequest cannot reach it.
        String url = String.format(urlFormat, host, port, "auth1");
        JSONObject json = new JSONObject();
        try {
            json.put("thirdpartyid", thirdpartyid);
            JSONObject params = new JSONObject();
            params.put("ticket",ticket);
            // TextUtils.isEmpty treats both null and "" as empty, so in either case no appId key
            // is added.
            if(!TextUtils.isEmpty(appId)){
                params.put("appId", appId);
            }
            json.put("params", params);
            json.put("deviceinfo",deviceInfo);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }
        client.post(context, url + "?method=getbythirdparty", entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    try {
                        Five_AuthInfoNew old = new Five_AuthInfoNew(responseString);
                        callback.onSuccess(old);
                    } catch (JSONException e) {
                        String errString = "登录失败，验证信息失败";
                        callback.onFailure(e,errString);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    callback.onFailure(null, responseString.toString());
                } else if (throwable.toString().contains("timed out")) {
                    callback.onFailure(null, "登录失败，您的请求已超时");
                } else {
                    String errString = "登录失败，验证信息失败";
                    callback.onFailure(null, errString);
                }
            }

        });
    }
    public interface UserInfoCallback {
        /**
         * Called only for a 200 reply, with the body mapped by Gson.
         */
        public void onSuccess(Five_UserInfo userInfo);
        public void onFailure(Exception e, String failure);
    }


    /**
     * Lowers the shared client's timeouts to 5000 ms before posting, and that value stays in force
     * for later calls on this instance.
     */
    public void getUserInfo(String userId, String tokenId, final UserInfoCallback callback) {
        setTimeout(5000);
        String url = String.format(urlFormat, host, port, "user");
        String paras = "?method=get&userid=" + userId + "&tokenid=" + tokenId;
        client.post(url + paras, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // Only a 200 reaches the callback. Other success codes call neither method.
                if (statusCode == 200) {
                    Five_UserInfo userInfo = new Gson().fromJson(responseString, Five_UserInfo.class);
                    callback.onSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Every failure gets the same fixed message and a null exception, whatever the
                // server sent back.
                String errString = "登录失败，获取用户信息失败";
                callback.onFailure(null,errString);
            }

        });
    }

    public interface PasswordCallback {
        /**
         * Receives the raw response body of the password change.
         */
        public void onSuccess(String id);
        public void onFailure(String failure);
    }

    /**
     * Sends the account with old and new passwords, each encrypted separately, to auth1
     * modifypassword.
     */
    public void changePassword(String account, String oldpwd, String newpwd, final Context context, final PasswordCallback callback) {
        String url = String.format(urlFormat, host, port, "auth1");

        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            String old_pwd = encryptPassword(oldpwd,context);
            json.put("oldpwd",old_pwd);
            String new_pwd = encryptPassword(newpwd,context);
            json.put("newpwd",new_pwd);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }

        String paras = "?method=modifypassword";
        client.post(context, url + paras, entity, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if (statusCode == 200) {
                                // onSuccess is guarded by a null check but onFailure is not, so
                                // callers need to pass a non-null callback.
                                if (callback != null) {
                                    callback.onSuccess(responseString);
                                }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A null or empty body falls back to the generic change-failed message.
                        if(!TextUtils.isEmpty(responseString)){
                            callback.onFailure(responseString);
                        } else {
                            callback.onFailure("修改密码失败");
                        }
                    }
                });
    }

    // RSA-encrypts the password with the server's public key and returns it Base64-encoded
    private String encryptPassword(String password, Context context) {
        // Loads the same embedded public key on every call, encrypts the password's bytes in the
        // platform default charset and Base64-encodes the result. Base64.DEFAULT inserts line
        // breaks into the encoded text.
        RSAEncrypt cipher = new RSAEncrypt(context);
        try {
            cipher.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7JL0DcaMUHumSdhxXTxqiABBC\r"+
                    "DERhRJIsAPB++zx1INgSEKPGbexDt1ojcNAc0fI+G/yTuQcgH1EW8posgUni0mcT\r" +
                    "E6CnjkVbv8ILgCuhy+4eu+2lApDwQPD9Tr6J8k21Ruu2sWV5Z1VRuQFqGm/c5vaT\r"+
                    "OQE5VFOIXPVTaa25mQIDAQAB\r");
            password = Base64.encodeToString(cipher.encrypt(cipher.getPublicKey(), password.getBytes()), Base64.DEFAULT);
        } catch (AnyShareException e) {
        }

        return password;
    }
    /**
     * Cancels only the request held in pendingRequest, the latest of login, refreshToken,
     * eraseDevice or revokeToken. Other calls are not tracked and are not affected.
     */
    public void cancelRequest() {
        if (pendingRequest != null && !pendingRequest.isFinished()) {

            pendingRequest.cancel(true);
        }
    }
    /**
     * Asks auth1 refreshtoken to extend the token with expirestype 2 and stores the returned
     * expires value under token_expires.
     */
    public void refreshToken(final Context context, String userId, String tokenId) {
        String url = String.format(urlFormat, host, port, "auth1");
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("tokenid", tokenId);
            json.put("expirestype", 2);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }

        // While any tracked request is unfinished, the refresh is dropped, not queued: a refresh
        // called during login sends nothing.
        if (pendingRequest != null && !pendingRequest.isFinished()) {

            return;
        }

        String paras = "?method=refreshtoken";
        pendingRequest = client.post(context, url + paras, entity, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if (statusCode == 200) {
                            try {
                                JSONObject jsonObj = new JSONObject(responseString);
                                // A missing or non-integer expires throws and leaves the stored
                                // value as it was.
                                int expires = jsonObj.getInt("expires");
                                AppPreferences.setIntValue("token_expires", expires, context);
                            } catch (JSONException e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
    }

    public interface EraseCallback {
        /**
         * Called only when the server answers 200.
         */
        public void onSuccess();
    }

    /**
     * Reports a completed erase of the device with this udid to the device service's onerasesuc
     * method.
     */
    public void eraseDevice(Context context, String udid, String userId, String tokenId, EraseCallback callback) {

        String url = String.format(urlFormat, host, port, "device");

        JSONObject json = new JSONObject();
        try {
            json.put("udid", udid);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }

        // Skipped while another tracked request runs. The callback is then never called, so
        // callers waiting on it get no answer.
        if (pendingRequest != null && !pendingRequest.isFinished()) {

            return;
        }

        String paras = "?method=onerasesuc&userid=" + userId + "&tokenid=" + tokenId;
        pendingRequest = client.post(context, url + paras, entity, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if (statusCode == 200) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }

                    // Failures are ignored, so the callback only ever hears success.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
    }

    public interface ExtAppCallback {
        public void onSuccess(String url);
        /**
         * e is the JSONException on a bad body, or the transport throwable cast to Exception.
         */
        public void onFailure(Exception e, FileInfo fileInfo);
    }

    /**
     * Raises the shared client's timeouts to 60000 ms, then asks getextappinfo for apptype 1 with
     * scope api_h5login and returns value.url.
     */
    public void getExtAppUrl(Context context, String userId, String tokenId, final ExtAppCallback callback) {
        setTimeout(60000);
        String url = String.format(urlFormat, host, port, "auth1");

        JSONObject json = new JSONObject();
        try {
            json.put("apptype", 1);
            JSONObject scope = new JSONObject();
            scope.put("scope", "api_h5login");
            json.put("params", scope);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
        }

        String paras = "?method=getextappinfo&userid=" + userId + "&tokenid=" + tokenId;
        client.post(context, url + paras, entity, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if (statusCode == 200) {
                            try {
                                JSONObject jsonObj = new JSONObject(responseString);
                                // Both value and url are required. A missing one becomes code
                                // 400004 together with the exception.
                                JSONObject value = jsonObj.getJSONObject("value");
                                String extAppUrl = value.getString("url");
                                callback.onSuccess(extAppUrl);
                            } catch (JSONException e) {
                                FileInfo item = new FileInfo();
                                item.kind = 400004;
                                item.name = "json格式非法";
                                callback.onFailure(e, item);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        FileInfo item = ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                        callback.onFailure((Exception)throwable, item);
                    }
                });
    }

    /**
     * Sets the shared client's timeouts to 3000 ms and stores four link-share flags, inner and
     * outer, for group and user documents.
     */
    public void getShareDocConfig(String userId, String tokenId, final Context context, final ShareDocCallback callback) {
        setTimeout(3000);
        String url = String.format(urlFormat, host, port, "perm1");
        String paras = "?method=getsharedocconfig&userid=" + userId + "&tokenid=" + tokenId;
        client.post(url + paras, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (statusCode == 200) {
                    // With a null callback the reply is ignored and nothing is stored.
                    if (callback != null) {
                        try{
                            // All four keys are required. If any one is missing, all four are
                            // stored as true before onSuccess, so a partial reply enables every
                            // kind of link sharing.
                            JSONObject json = new JSONObject(responseString);
                            boolean enable_group_doc_inner_link_share = json.getBoolean("enable_group_doc_inner_link_share");
                            boolean enable_user_doc_inner_link_share = json.getBoolean("enable_user_doc_inner_link_share");
                            boolean enable_group_doc_out_link_share = json.getBoolean("enable_group_doc_out_link_share");
                            boolean enable_user_doc_out_link_share = json.getBoolean("enable_user_doc_out_link_share");
                            AppPreferences.setGroupInnerLink(context,enable_group_doc_inner_link_share);
                            AppPreferences.setUserInnerLink(context,enable_user_doc_inner_link_share);
                            AppPreferences.setGroupOutLink(context,enable_group_doc_out_link_share);
                            AppPreferences.setUserOutLink(context,enable_user_doc_out_link_share);
                            callback.onSuccess();
                        }catch (JSONException e){
                            AppPreferences.setGroupInnerLink(context, true);
                            AppPreferences.setUserInnerLink(context, true);
                            AppPreferences.setGroupOutLink(context, true);
                            AppPreferences.setUserOutLink(context, true);
                            callback.onSuccess();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (callback != null) {
                    FileInfo item = ResponseErrorParser.getInstance().parseError(responseString,throwable,context);
                    // The callback hears the failure before the flags are reset, so link flags
                    // read inside onFailure still have their old values.
                    callback.onFailure(item);
                    if (item != null) {
                        // Only the URI-or-method-not-supported code resets all four flags to true.
                        // Other errors keep the stored values.
                        if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == item.kind) {
                            AppPreferences.setGroupInnerLink(context, true);
                            AppPreferences.setUserInnerLink(context, true);
                            AppPreferences.setGroupOutLink(context, true);
                            AppPreferences.setUserOutLink(context, true);
                        }
                    }
                }
            }
        });
    }

    public interface ShareDocCallback {
        public void onSuccess();
        /**
         * May receive null when ResponseErrorParser returns no item.
         */
        public void onFailure(FileInfo e);
    }

    //获取Oem Config
    public void getOemConfig(Context context, String userId, String tokenId, final OemConfigCallback callback) {
        // Posts a JSON body naming the section to config getoemconfigbysection, with userid and
        // tokenid in the query.
        String url = String.format(urlFormat, host, port, "config");
        String paras = "?method=getoemconfigbysection&userid=" + userId + "&tokenid=" + tokenId;

        JSONObject json = new JSONObject();
        try {
            json.put("section", "anyshare");
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        client.post(context, url + paras, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The status code is not checked. agreementText and autoPopUserAgreement are both
                // required, and a missing one calls onFailure.
                try {
                    JSONObject jsonObj = new JSONObject(responseString);
                    String agreementText = jsonObj.getString("agreementText");
                    boolean autoPop = jsonObj.getBoolean("autoPopUserAgreement");
                    callback.onConfigLoaded(agreementText, autoPop);
                } catch (JSONException e) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFailure();
            }
        });
    }

    //同意使用条款接口
    public void agreeTermsOfUse(String userId, String tokenId, final TermsCallback callback) {
        // Posts to user agreedtotermsofuse with no body. Any success code, whatever the body,
        // counts as agreement.
        String url = String.format(urlFormat, host, port, "user");
        String paras = "?method=agreedtotermsofuse&userid=" + userId + "&tokenid=" + tokenId;
        client.post(url + paras, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFailure();
            }
        });
    }

}
