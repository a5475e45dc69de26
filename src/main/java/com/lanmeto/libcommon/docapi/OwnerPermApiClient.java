/*
 * Wraps a document server's owner and permission endpoints as asynchronous POSTs sent through one
 * AsyncHttpClient. Every method builds its URL from fullUrlFormat, which puts the method name,
 * userid and tokenid in the query string, and all but getInternalLinkTemplate send a UTF-8 JSON
 * body. Failed responses go through ResponseErrorParser, and callers receive its FileInfo in
 * onFailure. Replies that cannot be parsed are instead reported through onSuccess with null or 0,
 * so callers must handle those values. The constructor rewrites the static URL formats, so the
 * last constructed instance picks the scheme for all instances.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_InnerTemplateInfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_Ownerinfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_Perminfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerPermApiClient {

	/**
	 * Static, with six slots: host, port, endpoint, method, userid and tokenid. For endpoint
	 * "owner" and method "check" the path becomes "/v1/owner?method=check&userid=…&tokenid=…".
	 */
	private static String fullUrlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
	private static String methodUrlFormat = "http://%s:%s/v1/%s?method=%s";
	private String host;
	private String port;
	private String userId;
	private String tokenId;
	private String extraParam;
	private Context context;
	private AsyncHttpClient httpClient;
	private final static String TAG = "Five_FileInnerClient";

	public OwnerPermApiClient(Context context, String userId, String token,
			String host, String port, String extraParam) {

		this.tokenId = token;
		this.userId = userId;
		this.host = host;
		this.port = port;
		this.extraParam = extraParam;
		this.context = context;
		// The User-Agent header and the 3000 ms connect, response and overall timeouts are set
		// once on the client. They therefore apply to every request made below.
		httpClient = new AsyncHttpClient();
		httpClient.addHeader("User-Agent", "Android");
		httpClient.setConnectTimeout(3000);
		httpClient.setResponseTimeout(3000);
		httpClient.setTimeout(3000);
		// 协议切换
		if (AppPreferences.getBooleanValue("https_support_old_ver", true,
				context)) {
			fullUrlFormat = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
			methodUrlFormat = "https://%s:%s/v1/%s?method=%s";
		} else {
			fullUrlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
			methodUrlFormat = "http://%s:%s/v1/%s?method=%s";
		}
		httpClient
				.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());

	}

	/**
	 * 检查当前用户是否为文档所有者
	 * 
	 * @param docid
	 * @param callback
	 */
	public void checkOwner(String docid, final OwnerCheckCallback callback) {
		String url = String.format(fullUrlFormat, host, port, "owner", "check",
				userId, tokenId);
		// If putting docid fails, the empty object is still sent. If encoding fails, entity stays
		// null and the post still goes out.
		JSONObject body = new JSONObject();
		try {
			body.put("docid", docid);
		} catch (JSONException e1) {
		}

		StringEntity entity = null;

		try {
			entity = new StringEntity(body.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}

		httpClient.post(context, url, entity, "application/json",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							// getBoolean throws when "isowner" is missing or not boolean-like. The
							// catch turns that case into onSuccess(null), which is why the
							// callback's parameter is a Boolean.
							boolean isowner = response.getBoolean("isowner");

							callback.onSuccess(isowner);

						} catch (JSONException e) {
							callback.onSuccess(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							// ResponseErrorParser turns the response text and throwable into the
							// FileInfo that onFailure receives. This happens only when a callback
							// is present.
							FileInfo fileinfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
							callback.onFailure(fileinfo);
						}
					}
				});
	}

	/**
	 * 获取私有链接模板
	 * 
	 * @param callback
	 */
	public void getInternalLinkTemplate(final InnerTemplateCallback callback) {
		// No body is sent; the query string alone identifies the request.
		String url = String.format(fullUrlFormat, host, port, "perm1",
				"getinternallinktemplate", userId, tokenId);
		httpClient.post(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Only status 200 is handled, so any other success status invokes neither callback
				// method. Any exception while Gson maps the reply, not only a JSON error, becomes
				// onSuccess(null).
				if (statusCode == 200) {
					// 响应体为 JSON 字符串
					try {
						Type listType = new TypeToken<Five_InnerTemplateInfo>(){}.getType();
						Five_InnerTemplateInfo innerTemplateInfo = new Gson().fromJson(responseString, listType);
						callback.onSuccess(innerTemplateInfo);
					} catch (Exception e) {
						callback.onSuccess(null);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				if (callback != null) {
					FileInfo fileinfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
					callback.onFailure(fileinfo);
				}
			}

		});
	}

	/**
	 * 列出文档的所有者
	 * 
	 * @param docid
	 * @param callback
	 */
	public void listOwners(String docid, final OwnerListCallback callback) {
		String url = String.format(fullUrlFormat, host, port, "owner", "get",
				userId, tokenId);
		JSONObject body = new JSONObject();
		try {
			body.put("docid", docid);
		} catch (JSONException e1) {
		}

		StringEntity entity = null;

		try {
			entity = new StringEntity(body.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}

		httpClient.post(context, url, entity, "application/json",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject jResponse = new JSONObject(responseString);
							// getString returns the ownerinfos array as JSON text for Gson to
							// parse. The items are then copied into an ArrayList in the server's
							// order.
							String owners = jResponse.getString("ownerinfos");
							Type listType =new TypeToken<LinkedList<Five_Ownerinfo>>(){}.getType();
							LinkedList<Five_Ownerinfo> lstObjs = new Gson().fromJson(owners, listType);
							
							ArrayList<Five_Ownerinfo> itemList = new ArrayList<Five_Ownerinfo>();
							
							for(Five_Ownerinfo obj: lstObjs){
								itemList.add(obj);
							}

							callback.onSuccess(itemList);

						} catch (JSONException e) {
							// A reply that is not JSON or lacks "ownerinfos" yields
							// onSuccess(null), not an empty list.
							callback.onSuccess(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							FileInfo fileinfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
							callback.onFailure(fileinfo);
						}
					}
				});
	}

	/**
	 * 列出文档的权限
	 * 
	 * @param docid
	 * @param callback
	 */
	public void listPermissions(String docid,
			final PermissionListCallback callback) {
		String url = String.format(fullUrlFormat, host, port, "perm1", "get",
				userId, tokenId);
		JSONObject body = new JSONObject();
		try {
			body.put("docid", docid);
		} catch (JSONException e1) {
		}

		StringEntity entity = null;

		try {
			entity = new StringEntity(body.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}

		httpClient.post(context, url, entity, "application/json",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject jResponse = new JSONObject(responseString);
							// Parsed the same way as listOwners, but from the "perminfos" array.
							String perminfos = jResponse.getString("perminfos");
							Type listType =new TypeToken<LinkedList<Five_Perminfo>>(){}.getType();
							LinkedList<Five_Perminfo> lstObjs = new Gson().fromJson(perminfos, listType);
							
							ArrayList<Five_Perminfo> itemList = new ArrayList<Five_Perminfo>();
							
							for(Five_Perminfo obj: lstObjs){
								itemList.add(obj);
							}

							callback.onSuccess(itemList);

						} catch (JSONException e) {
							callback.onSuccess(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							FileInfo fileinfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
							callback.onFailure(fileinfo);
						}
					}

				});
	}

	/**
	 * 设置文档的权限
	 * 
	 * @param docid
	 * @param callback
	 */
	public void setPermissions(String docid, JSONArray permconfigs,
			final SetPermissionsCallback callback) {
		String url = String.format(fullUrlFormat, host, port, "perm1", "set",
				userId, tokenId);
		JSONObject body = new JSONObject();
		try {
			body.put("docid", docid);
			// permconfigs is embedded as given, so its structure is entirely up to the caller.
			body.put("permconfigs", permconfigs);
		} catch (JSONException e1) {
		}

		StringEntity entity = null;

		try {
			entity = new StringEntity(body.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}

		httpClient.post(context, url, entity, "application/json",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject jResponse = new JSONObject(responseString);
							// result falls back to 0 when the reply lacks it. For example,
							// {"result":3} yields 3, while {} or an unparseable reply yields 0.
							int result = 0;
							if (jResponse.has("result"))
								result = jResponse.getInt("result");
							callback.onSuccess(result);

						} catch (JSONException e) {
							callback.onSuccess(0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							FileInfo fileinfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
							callback.onFailure(fileinfo);
						}
					}

				});
	}

	/**
	 * 设置文档的所有者
	 * 
	 * @param docid
	 * @param callback
	 */
	public void setOwners(String docid, JSONArray userconfigs,
			final SetOwnersCallback callback) {
		String url = String
				.format(fullUrlFormat, host, port, "owner", "set", userId, tokenId);
		JSONObject body = new JSONObject();
		try {
			body.put("docid", docid);
			// userconfigs is embedded as given, and the reply is read the same way as in
			// setPermissions.
			body.put("userconfigs", userconfigs);
		} catch (JSONException e1) {
		}

		StringEntity entity = null;

		try {
			entity = new StringEntity(body.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}

		httpClient.post(context, url, entity, "application/json",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject jResponse = new JSONObject(responseString);
							int result = 0;
							if (jResponse.has("result"))
								result = jResponse.getInt("result");
							callback.onSuccess(result);

						} catch (JSONException e) {
							callback.onSuccess(0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							FileInfo fileinfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
							callback.onFailure(fileinfo);
						}
					}

				});
	}

	/**
	 * Uses a Boolean parameter so onSuccess can carry null for an unparseable reply.
	 */
	public interface OwnerCheckCallback {
		public void onSuccess(Boolean isOwner);

		public void onFailure(FileInfo fileinfo);
	}

	/**
	 * innerTemplateInfo is null when Gson could not map a 200 reply.
	 */
	public interface InnerTemplateCallback {
		public void onSuccess(Five_InnerTemplateInfo innerTemplateInfo);

		public void onFailure(FileInfo fileinfo);
	}

	/**
	 * owners is null when the reply could not be parsed.
	 */
	public interface OwnerListCallback {
		public void onSuccess(ArrayList<Five_Ownerinfo> owners);

		public void onFailure(FileInfo fileinfo);

	}

	/**
	 * perms is null when the reply could not be parsed.
	 */
	public interface PermissionListCallback {
		public void onSuccess(ArrayList<Five_Perminfo> perms);

		public void onFailure(FileInfo fileinfo);

	}

	/**
	 * result is 0 when the reply carried none or could not be parsed.
	 */
	public interface SetPermissionsCallback {
		public void onSuccess(int result);

		public void onFailure(FileInfo fileinfo);

	}

	/**
	 * The result is handled the same way as in SetPermissionsCallback.
	 */
	public interface SetOwnersCallback {
		public void onSuccess(int result);

		public void onFailure(FileInfo fileinfo);

	}

}
