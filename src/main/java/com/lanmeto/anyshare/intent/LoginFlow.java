/*
 * Runs one of several login requests against the auth1 module and turns the JSON reply into
 * AuthInfoNew. login() returns early when the params already hold both userid and tokenid.
 * Otherwise it builds an AuthApiClient from the domain, scheme and port stored in SharedPreference
 * and dispatches on loginMethod: 1 third-party, 2 password, 3 app key. Each path edits the
 * caller's JSONObject in place before sending, and reports its outcome through LoginCallback.
 */
package com.lanmeto.anyshare.intent;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.global.Config;
import com.lanmeto.libcommon.utils.AnyShareException;
import com.lanmeto.libcommon.utils.MD5Utils;
import com.lanmeto.libcommon.utils.RSAEncrypt;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.UUIDUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 登录流程
 */

public class LoginFlow {
    /**
     * Replaces appkey with key, the MD5 of appid, appkey and account joined in that order, so the
     * raw appkey is not sent. A missing field fails before any request is made. The result is then
     * posted as auth1?method=extloginclient.
     */
    private static void loginByAppKey(final AuthApiClient client, final Context context, JSONObject requestBody, final LoginCallback callback) {
        try {
            String appid = requestBody.getString("appid");
            String appkey = requestBody.getString("appkey");
            String account = requestBody.getString("account");
            String key = MD5Utils.getMD5(appid + appkey + account);
            requestBody.remove("appkey");
            requestBody.put("key", key);
        } catch (Exception e) {
            callback.onFailure();
            return;
        }

        client.post(requestBody, "auth1", "extloginclient", new AuthApiClient.AuthCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    AuthInfoNew ain = new AuthInfoNew(body);
                    callback.onSuccess(ain);
                } catch (JSONException e) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(String body) {
                callback.onFailure();
            }
        });
    }

    /**
     * Makes two requests in a chain. getconfig, sent with no body, supplies thirdauth.id. That id
     * is added as thirdpartyid, along with device info, and only then is getbythirdparty posted. A
     * failure or bad JSON at either step ends in onFailure.
     */
    private static void loginByThirdParty(final AuthApiClient client, final Context context, final JSONObject requestBody, final LoginCallback callback) {
        client.post(null, "auth1", "getconfig", new AuthApiClient.AuthCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject obj = new JSONObject(body);
                    JSONObject thirdauth = obj.getJSONObject("thirdauth");
                    String id = thirdauth.getString("id");

                    requestBody.put("thirdpartyid", id);
                    requestBody.put("deviceinfo", buildDeviceInfo(context));
                    client.post(requestBody, "auth1", "getbythirdparty", new AuthApiClient.AuthCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                AuthInfoNew ain = new AuthInfoNew(body);
                                callback.onSuccess(ain);
                            } catch (JSONException e) {
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onFailure(String body) {
                            callback.onFailure();
                        }
                    });
                } catch (JSONException e) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(String body) {
                callback.onFailure();
            }
        });
    }

    /**
     * A null params fails at once, with no network use.
     */
    public static void login(Context context, int loginMethod, JSONObject params, final LoginCallback callback) {
        if (params == null) {
            callback.onFailure();
            return;
        }

        // Having both keys means a session already exists, so no request is made. A value that
        // can't be read as a string ends in onFailure.
        if (params.has("userid") && params.has("tokenid")) {
            AuthInfoNew ain = new AuthInfoNew();
            try {
                ain.mUserid = params.getString("userid");
                ain.mTokenid = params.getString("tokenid");
                callback.onSuccess(ain);
            } catch (JSONException e) {
                callback.onFailure();
            }
            return;
        }

        // 构建网络请求client
        AuthApiClient client = new AuthApiClient.ClientBuilder(
        ).setHost(SharedPreference.getDomain()
        ).setHttps(SharedPreference.getBoolean("https_support_old_ver", true)
        ).setPort(SharedPreference.getString("eacp", Config.applicationServicePort)
        ).build();

        // loginMethod comes from validateMethod in the properties, and any value other than 1–3
        // fails without a request. The client's port is the stored "eacp" string, i.e. dispatchId
        // followed by the app port.
        switch (loginMethod) {
            case 1:
                loginByThirdParty(client, context, params, callback);
                break;
            case 2:
                loginWithPassword(client, context, params, callback);
                break;
            case 3:
                loginByAppKey(client, context, params, callback);
                break;
            default:
                callback.onFailure();
                break;
        }
    }

    /**
     * Device description sent with the third-party and password logins: manufacturer as name,
     * model as devicetype, a fixed ostype of 2, the UUIDUtils id and the app version. Returns null
     * if any put fails.
     */
    private static JSONObject buildDeviceInfo(Context context) {
        String udid = UUIDUtils.getSameUUID(context);
        String name = Build.MANUFACTURER;
        String deviceType = Build.MODEL;
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("name", name);
            deviceInfo.put("ostype", 2);
            deviceInfo.put("devicetype", deviceType);
            deviceInfo.put("udid", udid);
            deviceInfo.put("version", SystemUtil.getVersionName());
        } catch (JSONException e) {
            return null;
        }
        return deviceInfo;
    }

    /**
     * Adds device info, swaps the plain password for its encrypted form, then posts
     * auth1?method=getnew.
     */
    private static void loginWithPassword(final AuthApiClient client, final Context context, JSONObject requestBody, final LoginCallback callback) {
        try {
            requestBody.put("deviceinfo", buildDeviceInfo(context));
            String password = requestBody.getString("password");
            password = encryptPassword(password, context);
            // If encryption fails, the attempt ends here before any network call.
            if (password == null) {
                callback.onFailure();
                return;
            }
            requestBody.put("password", password);
        } catch (JSONException e) {
            callback.onFailure();
            return;
        }

        client.post(requestBody, "auth1", "getnew", new AuthApiClient.AuthCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    AuthInfoNew ain = new AuthInfoNew(body);
                    callback.onSuccess(ain);
                } catch (JSONException e) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(String body) {
                callback.onFailure();
            }
        });
    }

    /**
     * Encrypts the bytes of src (platform default charset) with the embedded RSA public key. The
     * result is Base64-encoded with DEFAULT flags, which add line breaks. Returns null if loading
     * the key or encrypting throws AnyShareException.
     */
    private static String encryptPassword(String src, Context context) {
        RSAEncrypt rsa = new RSAEncrypt(context);
        byte[] output;
        try {
            rsa.loadPublicKey(
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7JL0DcaMUHumSdhxXTxqiABBC\r" +
                            "DERhRJIsAPB++zx1INgSEKPGbexDt1ojcNAc0fI+G/yTuQcgH1EW8posgUni0mcT\r" +
                            "E6CnjkVbv8ILgCuhy+4eu+2lApDwQPD9Tr6J8k21Ruu2sWV5Z1VRuQFqGm/c5vaT\r" +
                            "OQE5VFOIXPVTaa25mQIDAQAB\r"
            );
            output = rsa.encrypt(rsa.getPublicKey(), src.getBytes());
            src = Base64.encodeToString(output, Base64.DEFAULT);
        } catch (AnyShareException e) {
            return null;
        }
        return src;
    }

    public interface LoginCallback {
        void onSuccess(AuthInfoNew ain);
        void onFailure();
    }
}
