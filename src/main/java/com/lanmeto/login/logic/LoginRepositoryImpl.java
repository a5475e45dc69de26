/*
 * Builds JSON request bodies for the auth1 login calls and posts them through a Retrofit service
 * to URLs built from stored server settings. Each login method starts from an account-and-password
 * object, adds device info and any second-factor block, and passes the result to requestAuthInfo;
 * sendVcode builds its body the same way and goes through requestSendVcode. Responses are
 * scheduled through RxSchedulers.ioToMain and forwarded to the caller's callback. Callers must
 * obtain the object through getInstance, because that is also where baseUrl is set before any
 * request reads it.
 */
package com.lanmeto.login.logic;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.core.RxRetrofit;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.global.Config;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.ApiObserver;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.UUIDUtils;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class LoginRepositoryImpl implements LoginRepository {

    private AuthApi api = RxRetrofit.getInstance().getClient().createService(AuthApi.class);
    private static LoginRepositoryImpl instance;
    /**
     * Reassigned by every getInstance call and read by both request methods, so changed server
     * settings apply from the next getInstance onward.
     */
    private String baseUrl;


    /**
     * Private, so getInstance is the only way to get an object, and baseUrl is always set before
     * use.
     */
    private LoginRepositoryImpl() {
    }

    @Override
    public void loginWithOtp(String username, String password, String otp, AuthInfoCallback callback) {
        JSONObject params;
        try {
            params = buildAuthParams(username, password);
            params.put("deviceinfo", buildDeviceInfo());
            JSONObject dualfactorauthinfo = new JSONObject();
            JSONObject OTP = new JSONObject();
            OTP.put("OTP", otp);
            dualfactorauthinfo.put("OTP", OTP);
            params.put("dualfactorauthinfo", dualfactorauthinfo);
        } catch (JSONException e) {
            params = new JSONObject();
        }
        requestAuthInfo(params, callback);
    }

    @Override
    public void loginWithVcodeInfo(String username, String password, JSONObject vcodeinfo, AuthInfoCallback callback) {
        JSONObject params;
        try {
            params = buildAuthParams(username, password);
            params.put("deviceinfo", buildDeviceInfo());
            // The caller's vcodeinfo object is embedded as given, with no second-factor block.
            params.put("vcodeinfo", vcodeinfo);
        } catch (JSONException e) {
            params = new JSONObject();
        }
        requestAuthInfo(params, callback);
    }

    /**
     * A null or empty otp chooses the vcodeinfo path. With otp "123456", loginWithOtp runs and
     * vcodeinfo is ignored.
     */
    public void loginWithVcodeOrOtp(String account, String password, JSONObject vcodeinfo, String otp, AuthInfoCallback callback) {
        if (TextUtils.isEmpty(otp)) {
            loginWithVcodeInfo(account, password, vcodeinfo, callback);
        } else {
            loginWithOtp(account, password, otp, callback);
        }
    }


    @Override
    public void loginWithVcode(String username, String password, String vcode, AuthInfoCallback callback) {
        JSONObject params;
        try {
            params = buildAuthParams(username, password);
            params.put("deviceinfo", buildDeviceInfo());
            JSONObject dualfactorauthinfo = new JSONObject();
            JSONObject validcode = new JSONObject();
            validcode.put("vcode", vcode);
            dualfactorauthinfo.put("validcode", validcode);
            params.put("dualfactorauthinfo", dualfactorauthinfo);
        } catch (JSONException e) {
            params = new JSONObject();
        }
        requestAuthInfo(params, callback);
    }

    @Override
    public void sendVcode(String username, String password, String oldtelnum, SendVcodeCallback callback) {
        JSONObject params;
        try {
            params = buildAuthParams(username, password);
            params.put("oldtelnum", oldtelnum);
            params.put("deviceinfo", buildDeviceInfo());
        } catch (JSONException e) {
            params = new JSONObject();
        }
        requestSendVcode(params, callback);
    }

    private JSONObject buildAuthParams(String username, String password) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("account", username);
        params.put("password", password);
        return params;
    }

    /**
     * Describes this device with manufacturer as name, model as devicetype, ostype 2, the udid
     * from UUIDUtils and the app version name. It returns null if a put throws.
     */
    private static JSONObject buildDeviceInfo() {
        String udid = UUIDUtils.getSameUUID(BaseApplication.getAppContext());
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        JSONObject deviceinfo = new JSONObject();
        try {
            deviceinfo.put("name", manufacturer);
            deviceinfo.put("ostype", 2);
            deviceinfo.put("devicetype", model);
            deviceinfo.put("udid", udid);
            deviceinfo.put("version", SystemUtil.getVersionName());
            return deviceinfo;
        } catch (JSONException e) {
        }
        return null;

    }

    private void requestAuthInfo(JSONObject params, AuthInfoCallback callback) {
        // The endpoint path is appended directly, which works because the URL getInstance formats
        // always ends in a slash.
        String api = baseUrl.concat("auth1?method=getnew");
        // The params text becomes the JSON body, so the empty fallback object is sent as "{}".
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        // Each raw response string is wrapped in an AuthInfoNew before onSuccess. LoginViewModel's
        // callbacks call setValue, which needs the main thread, so they rely on the ioToMain
        // delivery.
        this.api.getNewAuthInfo(api, body)
                .compose(RxSchedulers.ioToMain())
                .map(AuthInfoNew::new)
                .subscribe(new ApiObserver<AuthInfoNew>() {
                    @Override
                    public void onSuccess(@NonNull AuthInfoNew response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(@NonNull ApiException e) {
                        // Errors reach the caller unchanged, and no retry is made here.
                        callback.onError(e);
                    }
                });
    }

    // the base URL is rebuilt from the stored server settings on every call
    public static LoginRepositoryImpl getInstance() {
        String ip = SharedPreference.getDomain();
        String port = SharedPreference.getString("eacp", Config.applicationServicePort);
        boolean httpsSupport = SharedPreference.getBoolean("https_support_old_ver", true);
        // Created once and reused; only baseUrl changes between calls.
        if (instance == null) {
            instance = new LoginRepositoryImpl();
        }
        // The scheme is https unless https_support_old_ver is stored as false (the default is
        // true). The port falls back to Config.applicationServicePort when no eacp value is
        // stored, and the path always ends in /v1/.
        instance.baseUrl = String.format("%s://%s:%s/v1/", httpsSupport ? "https" : "http", ip, port);
        return instance;
    }

    private void requestSendVcode(JSONObject params, SendVcodeCallback callback) {
        String api = baseUrl.concat("auth1?method=sendauthvcode");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        this.api.sendAuthVcode(api, body)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ApiObserver<String>() {
                    @Override
                    public void onSuccess(@NonNull String response) {
                        // The reply must hold authway as a string, sendinterval as an int and
                        // isduplicatesended as a boolean. If a key is missing or mistyped, or the
                        // text is not JSON, onError receives null instead of an ApiException.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String authway = jsonObject.getString("authway");
                            int sendinterval = jsonObject.getInt("sendinterval");
                            boolean isduplicatesended = jsonObject.getBoolean("isduplicatesended");
                            callback.onSuccess(authway, sendinterval, isduplicatesended);
                        } catch (JSONException e1) {
                            callback.onError(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ApiException e) {
                        callback.onError(e);
                    }
                });
    }

    /**
     * Both calls post to the URL they are given and return the raw body as a String for the caller
     * to parse.
     */
    public interface AuthApi {
        @POST
        Observable<String> getNewAuthInfo(@Url String url, @Body RequestBody body);


        @POST
        Observable<String> sendAuthVcode(@Url String url, @Body RequestBody body);
    }

    /**
     * Receives the result of a login request; onError gets the ApiException from the observer.
     */
    public interface AuthInfoCallback {
        void onSuccess(AuthInfoNew authInfo);

        void onError(ApiException e);
    }

    /**
     * Receives the parsed sendauthvcode reply; onError can get null when that reply could not be
     * parsed.
     */
    public interface SendVcodeCallback {
        void onSuccess(String authway, int sendinterval, boolean isduplicatesended);

        void onError(ApiException e);
    }
}
