/*
 * Implements the routed LoginProvider service. Each public method builds a request bean, posts it
 * through an HttpHelper client on the port from SharedPreference.getEacp(), and handles the
 * Resource result in an asynchronous callback. Results either go back to the caller's
 * ConvertCallBack or EmptyCallBack, or are written into SharedPreference, which is the state the
 * methods share: requestCode and revokeToken both write token_expires, and revokeToken reads the
 * stored token id. clearSession chains two requests, posting the logout bean first and then,
 * whatever its outcome, revoking the stored token. Every handler acts only on the SUCCESS and
 * ERROR statuses.
 */
package com.lanmeto.login.global.arouter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.bean.login.UserInfo;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.global.interf.EmptyCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.login.global.requestbean.AuthGetByThirdPartyBean;
import com.lanmeto.login.global.requestbean.AuthGetConfigBean;
import com.lanmeto.login.global.requestbean.AuthLoginOutBean;
import com.lanmeto.login.global.requestbean.AuthRefreshTokenBean;
import com.lanmeto.login.global.requestbean.AuthRevokeTokenBean;
import com.lanmeto.login.global.requestbean.PermGetShareDocConfigBean;
import com.lanmeto.login.global.requestbean.UserGetBean;
import com.lanmeto.modulebase.provider.LoginProvider;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ARouter registers this class under this path so that other modules can look the provider up by
 * path.
 */
@Route(path = "/login/LoginProvider")
public class LoginProviderImpl implements LoginProvider {
    private Context context;

    @Override
    public void loadUserInfo(String userId, String tokenId, ConvertCallBack<UserInfo> callback) {
        // Uses the user id and token passed in, not stored ones. Statuses other than SUCCESS and
        // ERROR are ignored. A null callback gets nothing.
        HttpHelper.defaultBuilder().userId(userId).tokenId(tokenId).port(SharedPreference.getEacp()).reLoginAllowed(true).build().postObject(new UserGetBean(), new HttpHelper.ResultCallback<UserInfo>() {
            @Override
            public void onResult(@NonNull Resource<UserInfo> result) {
                if (null != callback) {
                    if (result.status == Resource.Status.SUCCESS) {
                        callback.onSuccess(result.data);
                    } else if (result.status == Resource.Status.ERROR) {
                        callback.onError(result.exception);
                    }
                }
            }
        });
    }

    /**
     * Sets no user id or token on the builder, unlike loadUserInfo. It takes no callback, so the
     * caller never learns how the logout request ended.
     */
    @Override
    public void clearSession() {
        // 注销登录
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true).build().postObject(new AuthLoginOutBean(), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                // Revocation runs on SUCCESS and ERROR alike, so the local token is cleared even
                // when the logout request fails. Starting it only after the logout reply keeps the
                // stored token id in place while the logout request is in flight.
                if (result.status == Resource.Status.SUCCESS) {
                    revokeToken();// 注销 token
                } else if (result.status == Resource.Status.ERROR) {
                    revokeToken();// 注销 token
                }
            }
        });
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void loginWithAuth(String isCjsjy, JSONObject credentials, JSONObject verification_code, final ConvertCallBack<AuthInfoNew> callback) {
        AuthGetByThirdPartyBean authGetByThirdPartyBean = new AuthGetByThirdPartyBean(isCjsjy, credentials, verification_code);
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true).build().postObject(authGetByThirdPartyBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    if (callback != null) {
                        try {
                            AuthInfoNew authInfoNew = new AuthInfoNew(result.data);
                            callback.onSuccess(authInfoNew);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(ApiException.handleException(e));
                        }
                    }
                } else if (result.status == Resource.Status.ERROR) {
                    if (callback != null) {
                        callback.onError(result.exception);
                    }
                }
            }
        });
    }

    @Override
    public void getToken(final ConvertCallBack<String> callback) {
        AuthGetConfigBean authGetConfigBean = new AuthGetConfigBean();
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true).build().postObject(authGetConfigBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    if (callback != null) {
                        String id = "";
                        try {
                            JSONObject authObject = new JSONObject(result.data);
                            JSONObject thirdAuth = authObject.optJSONObject("thirdauth");
                            if (thirdAuth != null) {
                                id = thirdAuth.optString("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(id);
                    }
                } else if (result.status == Resource.Status.ERROR) {
                    if (callback != null) {
                        callback.onError(result.exception);
                    }
                }
            }
        });
    }

    @Override
    public void requestCode(String host, String code, final ConvertCallBack<Integer> callback) {
        AuthRefreshTokenBean authRefreshTokenBean = new AuthRefreshTokenBean(host, code);
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true).build().postObject(authRefreshTokenBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject requestResult = new JSONObject(result.data);
                        int expires = requestResult.getInt("expires");
                        // The value is stored before the callback runs, so it is saved even with a
                        // null callback. If expires is missing or not numeric, getInt throws,
                        // which leads to onError and leaves the stored value unchanged.
                        SharedPreference.putInt("token_expires", expires);
                        if (callback != null) {
                            callback.onSuccess(expires);
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError(ApiException.handleException(e));
                        }
                    }
                } else if (result.status == Resource.Status.ERROR) {
                    if (callback != null) {
                        callback.onError(result.exception);
                    }
                }
            }
        });
    }

    @Override
    public void changePassword(String userId, String tokenId, EmptyCallBack callback) {
        PermGetShareDocConfigBean dataBean = new PermGetShareDocConfigBean();
        HttpHelper.defaultBuilder().userId(userId).tokenId(tokenId).port(SharedPreference.getEacp()).reLoginAllowed(true).build().postObject(dataBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject object = new JSONObject(result.data);
                        // optBoolean yields false for a missing or non-boolean key, so an absent
                        // flag turns that kind of sharing off.
                        boolean enable_group_doc_inner_link_share = object.optBoolean("enable_group_doc_inner_link_share");
                        boolean enable_user_doc_inner_link_share = object.optBoolean("enable_user_doc_inner_link_share");
                        boolean enable_group_doc_out_link_share = object.optBoolean("enable_group_doc_out_link_share");
                        boolean enable_user_doc_out_link_share = object.optBoolean("enable_user_doc_out_link_share");
                        SharedPreference.setGroupInner(enable_group_doc_inner_link_share);
                        SharedPreference.setUserInner(enable_user_doc_inner_link_share);
                        SharedPreference.setGroupOut(enable_group_doc_out_link_share);
                        SharedPreference.setUserOut(enable_user_doc_out_link_share);
                        if (callback != null) {
                            callback.onSuccess();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON at all turns every flag on and is still reported
                        // to the callback as a success.
                        SharedPreference.setGroupInner(true);
                        SharedPreference.setUserInner(true);
                        SharedPreference.setGroupOut(true);
                        SharedPreference.setUserOut(true);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                } else if (result.status == Resource.Status.ERROR) {
                    // Only this error code sets all four flags to true before the error is passed
                    // on. Any other error leaves the stored flags as they were.
                    if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == (result.exception.errorCode)) {
                        SharedPreference.setGroupInner(true);
                        SharedPreference.setUserInner(true);
                        SharedPreference.setGroupOut(true);
                        SharedPreference.setUserOut(true);
                    }
                    if (callback != null) {
                        callback.onError(result.exception);
                    }
                }
            }
        });
    }

    @Override
    public void logout(@Nullable EmptyCallBack callback) {
        AuthGetConfigBean authGetConfigBean = new AuthGetConfigBean();
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true).build().postObject(authGetConfigBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject authObject = new JSONObject(result.data);

                        // Each opt read falls back to an empty string, false or 0 when its key is
                        // missing, and that fallback is written, so a field absent from the reply
                        // overwrites any earlier stored value.
                        String server_version = authObject.optString("server_version");
                        SharedPreference.setServerVersion(server_version);

                        boolean enable_secret_mode = authObject.optBoolean("enable_secret_mode");
                        SharedPreference.setEnableSecretMode(enable_secret_mode);

                        // The flag is true only when thirdauth.id equals "cjsjy" exactly. A
                        // missing thirdauth object stores false.
                        JSONObject thirdAuth = authObject.optJSONObject("thirdauth");
                        if (thirdAuth != null) {
                            String id = thirdAuth.optString("id");
                            SharedPreference.setIsCjsjy(TextUtils.equals("cjsjy", id));
                        } else {
                            SharedPreference.setIsCjsjy(false);
                        }

                        JSONObject vcodeLoginConfig = authObject.optJSONObject("vcode_login_config");
                        // Both vcode settings keep their earlier values when vcode_login_config is
                        // absent, unlike most fields here.
                        if (vcodeLoginConfig != null) {
                            boolean isvcodeLoginEnable = vcodeLoginConfig.optBoolean("isenable");
                            SharedPreference.setIsLoginVcode(isvcodeLoginEnable);
                            int vcodePwdErrorCnt = vcodeLoginConfig.optInt("passwderrcnt");
                            SharedPreference.setLoginVcodeCount(vcodePwdErrorCnt);
                        }
                        SharedPreference.setEnableLoginWithIdCard(authObject.optBoolean("id_card_login_status"));

                        SharedPreference.setHttps(authObject.optBoolean("https"));//https 设置

                        SharedPreference.setEnableComment(authObject.optBoolean("enable_doc_comment"));//文件评论 设置

                        JSONObject extApp = authObject.optJSONObject("extapp");
                        // As with the vcode settings, this flag is written only when the extapp
                        // object is present.
                        if (extApp != null) {
                            SharedPreference.setEnableChaojibiaoge(extApp.optBoolean("enable_chaojibiaoge"));
                        }

                        SharedPreference.putInt("strong_password_length", authObject.optInt("strong_pwd_length"));

                        SharedPreference.putString("csf_level_enum", authObject.optString("csf_level_enum"));

                        SharedPreference.putInt("file_tag_max_num", authObject.optInt("tag_max_num"));

                        SharedPreference.setInternalLinkPrefix(authObject.optString("internal_link_prefix"));

                        //定制化应用配置
                        JSONObject customeAppConfig = authObject.optJSONObject("custome_application_config");
                        // The institute707 flag is written only when the config object exists, and
                        // it is true only for an exact appid match.
                        if (customeAppConfig != null) {
                            String appid = customeAppConfig.optString("appid");
                            SharedPreference.putBoolean("institute707", TextUtils.equals("INSTITUTE707", appid));
                        }
                        SharedPreference.setOutlinkWaterMark(authObject.optBoolean("enable_outlink_watermark"));

                        // auth_method is first reset to auth_by_password, then replaced by the
                        // first key, in the order keys() returns them, whose value is true. For
                        // example, {"a":false,"b":true} stores "b". If every value is false, or
                        // the object is absent, auth_by_password stays.
                        SharedPreference.putString("auth_method", "auth_by_password");
                        JSONObject serverStatusObject = authObject.optJSONObject("dualfactor_auth_server_status");
                        if (serverStatusObject != null) {
                            Iterator<String> it = serverStatusObject.keys();
                            while (it.hasNext()){
                                String s = it.next();
                                if(serverStatusObject.optBoolean(s)) {
                                    SharedPreference.putString("auth_method", s);
                                    break;
                                }
                            }
                        }
                        // The flag is reset to false and then set true as soon as any key in
                        // vcode_server_status has a true value. The break only ends the scan
                        // early.
                        SharedPreference.putBoolean("allow_forget_password", false);
                        JSONObject vcodeServerStatusObject = authObject.optJSONObject("vcode_server_status");
                        if (vcodeServerStatusObject != null) {
                            Iterator<String> it = vcodeServerStatusObject.keys();
                            while (it.hasNext()){
                                String s = it.next();
                                if(vcodeServerStatusObject.optBoolean(s)) {
                                    SharedPreference.putBoolean("allow_forget_password", true);
                                    break;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onSuccess();
                        }

                    } catch (JSONException e) {
                        // Every read above uses an opt method, so only the JSONObject constructor
                        // can throw here. In that case nothing has been stored and the callback is
                        // not called.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 注销 token，无论result结果，将 tokenid 置为空，且清空一些数据
     */
    private void revokeToken() {
        // Reads the stored token id at the moment of the call. clearSession calls this only after
        // the logout reply arrives.
        AuthRevokeTokenBean authRevokeTokenBean = new AuthRevokeTokenBean(SharedPreference.getTokenId());
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true).build().postObject(authRevokeTokenBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    // Both branches reset the same two values. A status other than SUCCESS or
                    // ERROR resets nothing.
                    SharedPreference.putInt("token_expires", -1);
                    SharedPreference.setTokenId("");
                } else if (result.status == Resource.Status.ERROR) {
                    SharedPreference.putInt("token_expires", -1);
                    SharedPreference.setTokenId("");
                }
            }
        });
    }
}
