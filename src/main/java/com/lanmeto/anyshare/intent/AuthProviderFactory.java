/*
 * Reads oem/validate.properties from the app assets, stores its server settings in
 * SharedPreference, and picks the AuthProvider subclass that matches validateId. Returns null when
 * the file can't be read, or when validateId is not "yljdc", "ydyw" or "blgaj".
 */
package com.lanmeto.anyshare.intent;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.intent.extras.AccountAppParams;
import com.lanmeto.anyshare.intent.extras.LoginMsgParams;
import com.lanmeto.anyshare.intent.extras.UidTokenParams;
import com.lanmeto.libcommon.global.Config;
import com.lanmeto.libcommon.utils.SharedPreference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Description : 构建AuthProvider
 */
public class AuthProviderFactory {
    public static AuthProvider create(Context context) {
        AuthProvider authProvider = null;
        Properties prop = new Properties();
        try (InputStream inputStream = context.getAssets().open("oem/validate.properties")) {
            prop.load(inputStream);
        } catch (IOException e) {
            return null;
        }

        // The value is stored even when empty, replacing any earlier one, but then the server
        // settings below are left as they were.
        String validateId = prop.getProperty("validateId", "");
        SharedPreference.setValidateId(validateId);

        if (!TextUtils.isEmpty(validateId)) {
            String serverAddress = prop.getProperty("serverAddress", Config.serverAddress);
            String appPort = prop.getProperty("appPort", Config.applicationServicePort);
            String dataPort = prop.getProperty("dataPort", Config.dataServicePort);
            String dispatchId = prop.getProperty("dispatchId", "");
            // parseBoolean treats anything other than "true" (ignoring case) as false, so a
            // misspelled value turns HTTPS off.
            boolean https = Boolean.parseBoolean(prop.getProperty("https", "true"));
            SharedPreference.setDomain(serverAddress);
            // Both stored values are dispatchId followed by the port. For example, dispatchId ""
            // and appPort "9999" give "9999". LoginFlow later reads "eacp" as the port.
            SharedPreference.putString("eacp", dispatchId + appPort);
            SharedPreference.putString("efast", dispatchId + dataPort);
            SharedPreference.putString("dispatch_id", dispatchId);
            SharedPreference.putBoolean("https_support_old_ver", https);
        }

        // A non-numeric validateMethod throws NumberFormatException out of create(). The default
        // "1" selects the third-party flow in LoginFlow.
        int loginMethod = Integer.parseInt(prop.getProperty("validateMethod", "1"));

        switch (validateId) {
            case "yljdc":
                authProvider = new LoginMsgParams(context, loginMethod);
                break;
            case "ydyw":
                authProvider = new UidTokenParams(context, loginMethod);
                break;
            case "blgaj":
                authProvider = new AccountAppParams(context, loginMethod);
                break;
            default:
                break;
        }
        return authProvider;
    }
}
