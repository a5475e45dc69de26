/*
 * Gathers a client's identity into request parameters for the platform's authorization activity.
 * AuthParams is filled once in its constructor from the Context and the client ID and secret.
 * buildBundle copies those fields into a Bundle at that moment, and SsoHandler adds that Bundle to
 * its launch Intent. setParams replaces the whole AuthParams object.
 */
package cn.com.obmenix.pdk.auth;

import android.content.Context;
import android.os.Bundle;

public class PstoreAuth {
	public static final String TAG = "PstoreAuth";
	private Context context;
	private AuthParams params;
	/**
	 * 表示通过应用程序来获取SSO的授权
	 */
	public static final int MODE_SSO = 0;
	/**
	 * 表示通过页面来获取授权
	 */
	public static final int MODE_WEB = 1;

	public AuthParams getParams() {
		return params;
	}

	public PstoreAuth(Context context, String clientID) {
		// Leaves clientSecret null, and that null is put into the Bundle as is.
		this(context, clientID, null);
	}

	public PstoreAuth(Context context, String clientID,
			String clientSecret) {
		this.context = context;
		params = new AuthParams(context, clientID, clientSecret);
	}

	public void setParams(AuthParams params) {
		this.params = params;
	}

	public static class AuthParams {
		private String appKey = "";
		private String redirectUri = "";
		private String scope = "";
		private String packageName = "";
		private String keyHash = "";
		private Bundle bundle = null;
		private String accountType = "";
		private String authTokenType = "";
		private String clientId = "";
		private String clientSecret = "";

		/**
		 * accountType is fixed and authTokenType is the caller's package name; appKey,
		 * redirectUri, scope and keyHash stay empty because nothing here assigns them.
		 */
		public AuthParams(Context context, String clientId, String clientSecret) {
			this.accountType = "cn.com.obmenix.pstore";
			this.authTokenType = context.getPackageName();
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			packageName = context.getPackageName();
			buildBundle();
		}

		/**
		 * Takes a snapshot of the fields, so a later change to a field reaches the Bundle only if
		 * this runs again.
		 */
		private void buildBundle() {
			bundle = new Bundle();
			bundle.putString("appKey", this.appKey);
			bundle.putString("redirectUri", this.redirectUri);
			bundle.putString("scope", this.scope);
			bundle.putString("packagename", this.packageName);
			bundle.putString("key_hash",this.keyHash);
			bundle.putString("account_type", this.accountType);
			bundle.putString("auth_token_type", this.authTokenType);
			bundle.putString("client_id", this.clientId);
			bundle.putString("client_secret", this.clientSecret);
		}

		public String getAppKey() {
			return appKey;
		}

		public Bundle getBundle() {
			return bundle;
		}

		public String getKeyHash() {
			return keyHash;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getRedirectUri() {
			return redirectUri;
		}

		public String getScope() {
			return scope;
		}

	}

}
