/*
 * Holds an OAuth2 token set (uid, access token, refresh token, lifetime in seconds, absolute
 * expiry in milliseconds) and moves it between JSON text, Android Bundles and AccountManager user
 * data. Keys written to AccountManager and to flagged Bundles are prefixed as flag + "-" + key, so
 * several token sets can sit side by side on one account, and readers must pass the same flag the
 * writer used. The JSON parser derives the expiry time from expires_in, while the Bundle and
 * AccountManager readers take the stored expiry time as is. isSessionValid then compares that
 * expiry with the current clock.
 */
package cn.com.obmenix.pdk.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oauth2 认证所对应的 Token 及其相关信息。
 *
 */
public class Oauth2AccessToken implements Serializable {
    /*
     * parameter names in Bundle
     */
	 /** key: access_token */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    /** key: refresh_token */
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    /** key: expires_time */
    public static final String KEY_EXPIRES_TIME = "expires_time";
    /** key: uid */
    public static final String KEY_UID = "uid";
    /** key: expires_in */
    public static final String KEY_EXPIRES_IN = "expires_in";
    
    
    /**
     * Joins a flag to a key; with flag "sso" the uid key becomes "sso-uid".
     */
    public static final String FLAG_SEPARATOR = "-";
    private String mAccessToken = "";
    
    private String mRefreshToken = "";
    
    /**
     * Absolute expiry in epoch milliseconds; 0 means not set, which isSessionValid treats as
     * invalid.
     */
    private long mExpiresTime = 0L;
    /**
     * Token lifetime in seconds as given by the server.
     */
    private long mExpiresIn = 0L;
    private String mUid = "";
    
    /**
     * Nulls the five flagged entries that setUserData writes; the flag must match the one used
     * when they were written.
     */
    public static void clearUserData(AccountManager am, Account account,
			String flag) {
		am.setUserData(account, generateKey(flag, KEY_UID), null);
		am.setUserData(account, generateKey(flag, KEY_ACCESS_TOKEN), null);
		am.setUserData(account, generateKey(flag, KEY_EXPIRES_IN), null);
		am.setUserData(account, generateKey(flag, KEY_EXPIRES_TIME), null);
		am.setUserData(account, generateKey(flag, KEY_REFRESH_TOKEN), null);

	}
    
    /**
     * Builds the namespaced key; flag "a" with KEY_UID gives "a-uid".
     */
    private static String generateKey(String flag, String key) {
		return flag + FLAG_SEPARATOR + key;
	}
    
    /**
     * Falls back to defaultValue both when the bundle is null and when the key is absent.
     */
    private static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle != null) {
            String value = bundle.getString(key);
            if (value == null) { return defaultValue; }
            return value;
        }
        return defaultValue;
    }
    
    /**
     * Returns null for empty text, for text without "{" and for malformed JSON; fields missing
     * from valid JSON become empty strings through optString.
     */
    public static Oauth2AccessToken parseAccessToken(String jsonData) {
    	 if (TextUtils.isEmpty(jsonData)) return null;
    	 if (jsonData.indexOf("{") < 0) {
    		return null;
    	 }
    	 try {
    		 JSONObject joData = new JSONObject(jsonData);
    		 Oauth2AccessToken accessToken = new Oauth2AccessToken();
    		 accessToken.setUid(joData.optString("uid"));
             accessToken.setToken(joData.optString("access_token"));
             accessToken.setRefreshToken(joData.optString("refresh_token"));
             // A missing expires_in comes back as "", which fails to parse, so setExpiresIn keeps
             // 0 and the expiry stays unset.
             accessToken.setExpiresIn(joData.optString("expires_in"));
             // Turns the relative lifetime into an absolute time: expires_in 3600 read at clock T
             // gives T + 3,600,000 ms.
             if (accessToken.getExpiresIn() > 0) {
            	accessToken.setExpiresTime(System.currentTimeMillis() + accessToken.getExpiresIn() * 1000);
             }
            return accessToken;
        } catch (JSONException e) {
        	e.printStackTrace();
        	return null;
        }
    }
    
    /**
     * Returns null when name or type is empty, since an Account needs both.
     */
    public static Oauth2AccessToken readFromUserData(AccountManager am,
			String name, String type, String flag) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
			return null;
		}
		return readFromUserData(am, new Account(name, type), flag);
	}

    
    public long getExpiresIn() {
		return mExpiresIn;
	}

	public long getExpiresTime() {
	    return mExpiresTime;
	}
    public String getRefreshToken() {
		return mRefreshToken;
	}

	public String getToken() {
		return mAccessToken;
	}

	public String getUid() {
		return mUid;
	}

	/**
	 * Needs a non-empty access token, a set expiry and a current time before it; a token with
	 * expiry 0 counts as invalid even when the server sent no lifetime.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && (mExpiresTime != 0 && 
		        (System.currentTimeMillis() < mExpiresTime));
	}

	/**
	 * Null, empty or non-numeric input is logged and leaves the previous value, so a fresh
	 * instance keeps 0.
	 */
	public void setExpiresIn(String expires_in) {
		try {
			mExpiresIn = Long.parseLong(expires_in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void setExpiresTime(long expires_time) {
		this.mExpiresTime = expires_time;
	}
	
	/**
	 * Same lenient parsing as setExpiresIn: bad input leaves the current expiry unchanged.
	 */
	public void setExpiresTime(String expires_time) {
	    try {
            mExpiresTime = Long.parseLong(expires_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void setRefreshToken(String mRefreshToken) {
		this.mRefreshToken = mRefreshToken;
	}

	public void setToken(String token) {
		this.mAccessToken = token;
	}

	public void setUid(String uid) {
		this.mUid = uid;
	}

	/**
	 * Writes the five fields under flagged keys; the longs are stored as decimal strings so
	 * readFromUserData can parse them back.
	 */
	public void setUserData(AccountManager am, Account account, String flag) {
		am.setUserData(account, generateKey(flag, KEY_UID), mUid);
		am.setUserData(account, generateKey(flag, KEY_ACCESS_TOKEN), mAccessToken);
		am.setUserData(account, generateKey(flag, KEY_EXPIRES_IN), Long.toString(mExpiresIn));
		am.setUserData(account, generateKey(flag, KEY_EXPIRES_TIME), Long.toString(mExpiresTime));
		am.setUserData(account, generateKey(flag, KEY_REFRESH_TOKEN), mRefreshToken);
	}
	
	/**
	 * Unflagged Bundle of token, refresh token, lifetime and expiry; the uid is left out, so
	 * reading this back with parseAccessToken(Bundle) gives an empty uid.
	 */
	public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCESS_TOKEN, mAccessToken);
        bundle.putString(KEY_REFRESH_TOKEN, mRefreshToken);
        bundle.putString(KEY_EXPIRES_IN, Long.toString(mExpiresIn));
        bundle.putString(KEY_EXPIRES_TIME, Long.toString(mExpiresTime));
        return bundle;
    }

	@Override
    public String toString() {
        return "uid: " + mUid + ", access_token: " + mAccessToken + ", refresh_token: "
                + mRefreshToken + ", expires_in: "
                + Long.toString(mExpiresIn) + ", expires_time: "
                + Long.toString(mExpiresTime);
    }
    
	/**
	 * AccountManager returns null for absent entries, so missing string fields become null here,
	 * while missing numbers stay 0 through the lenient setters.
	 */
	public static Oauth2AccessToken readFromUserData(AccountManager am, Account account, String flag) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.mUid = am.getUserData(account, generateKey(flag, KEY_UID));
		accessToken.mAccessToken = am.getUserData(account, generateKey(flag, KEY_ACCESS_TOKEN));
		accessToken.mRefreshToken = am
				.getUserData(account, generateKey(flag, KEY_REFRESH_TOKEN));

		accessToken.setExpiresIn(am.getUserData(account, generateKey(flag,KEY_EXPIRES_IN)));
		accessToken.setExpiresTime(am.getUserData(account, generateKey(flag,KEY_EXPIRES_TIME)));
        return accessToken;
}
	
	/**
	 * Flagged counterpart of toBundle that also carries the uid, matching the keys
	 * parseAccessToken(Bundle, String) reads.
	 */
	public Bundle toBundle(String flag)
    {
        Bundle bundle = new Bundle();
        bundle.putString(generateKey(flag, KEY_UID), mUid);
        bundle.putString(generateKey(flag, KEY_ACCESS_TOKEN), mAccessToken);
        bundle.putString(generateKey(flag, KEY_REFRESH_TOKEN), mRefreshToken);

        bundle.putString(generateKey(flag, KEY_EXPIRES_IN), Long.toString(mExpiresIn));
        bundle.putString(generateKey(flag, KEY_EXPIRES_TIME), Long.toString(mExpiresTime));
        return bundle;
    }
	/**
	 * Reads unflagged keys, as SsoHandler does with the result Intent's extras; absent strings
	 * become "", absent numbers stay 0, and null comes back only for a null Bundle.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) { return null; }
        
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setUid(getString(bundle, KEY_UID, ""));
        accessToken.setToken(getString(bundle, KEY_ACCESS_TOKEN, ""));
        accessToken.setExpiresIn(getString(bundle, KEY_EXPIRES_IN, ""));
        accessToken.setExpiresTime(getString(bundle, KEY_EXPIRES_TIME, ""));
        accessToken.setRefreshToken(getString(bundle, KEY_REFRESH_TOKEN, ""));
        return accessToken;
    }
	
	/**
	 * Reader for the output of toBundle(String); the flag must match the one used there.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values,
			String flag) {
		if (values != null) {
			Oauth2AccessToken accessToken = new Oauth2AccessToken();
			accessToken.setUid(getString(values, generateKey(flag, KEY_UID), ""));
			accessToken.setToken(getString(values, generateKey(flag, KEY_ACCESS_TOKEN),""));
			accessToken.setExpiresIn(getString(values, generateKey(flag,KEY_EXPIRES_IN), ""));
			accessToken.setExpiresTime(getString(values, generateKey(flag,KEY_EXPIRES_TIME), ""));
			accessToken.setRefreshToken(getString(values,generateKey(flag, KEY_REFRESH_TOKEN), ""));
			return accessToken;
		}
		return null;
	}
    
}
