/*
 * Wraps a document server's file, directory, entry-document and quota endpoints as asynchronous
 * POST requests sent through one shared HttpUtils instance. Each method formats a URL from
 * baseUrlFormat, host and either dirPort or filePort. It adds method, userid and tokenid as query
 * parameters, may attach a UTF-8 JSON body, and reports through a nested callback interface. The
 * constructor selects the URL scheme by rewriting the static baseUrlFormat, so the last
 * constructed instance decides the scheme for every instance. listEntryDocs and listDirectory each
 * keep their last handler, so a new call cancels a still-running request of the same kind.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.DocInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.QuotaInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件接口
 * 
 */
public class FileApiClient {

	private static String baseUrlFormat = "http://%s:%s/v1/%s";
	private String host;
	private String dirPort;
	private String filePort;
	private String userId;
	private String tokenId;
	private Context context;
	private HttpUtils httpUtils;

	/**
	 * Handle of the most recent entry-document request. It is kept only so the next listEntryDocs
	 * call can cancel it while it is still running.
	 */
	private HttpHandler<String> entryDocsHandler;
	/**
	 * Same role as entryDocsHandler, for listDirectory requests.
	 */
	private HttpHandler<String> dirListHandler;

	public FileApiClient(Context context, String userId, String token,
			String host, String dirPort, String filePort) {
		this.context = context;
		this.tokenId = token;
		this.userId = userId;
		this.host = host;
		this.dirPort = dirPort;
		this.filePort = filePort;
		// The argument is a 3000 ms connection timeout, and the pool size below lets up to 15
		// requests run at once on this instance.
		httpUtils = new HttpUtils(3000);
		httpUtils.configRequestThreadPoolSize(15);
		// 协议切换
		if (AppPreferences.getBooleanValue("https_support_old_ver", true,
				context)) {
			baseUrlFormat = "https://%s:%s/v1/%s";
		} else {
			baseUrlFormat = "http://%s:%s/v1/%s";
		}
		httpUtils.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());
	}

	/**
	 * 文件重命名
	 * 
	 * @param docid
	 * @param name
	 * @param callback
	 */
	public void renameFile(String docid, String name,
			final RenameCallback callback) {

		// File rename goes to the "file" endpoint on filePort, while renameDirectory uses "dir".
		// Both send the same docid, name and ondup body.
		String url = String.format(baseUrlFormat, host, filePort, "file");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "rename");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("tokenid", tokenId);
		params.addHeader("User-Agent", "Android");

		// A JSON or encoding error here is swallowed, so params keep no body and the request is
		// still sent.
		try {
			JSONObject body = new JSONObject();
			body.put("docid", docid);
			body.put("name", name);
			body.put("ondup", 2);
			params.setBodyEntity(new StringEntity(body.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		} catch (JSONException e1) {
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (callback != null)
							callback.onFailure(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							// The caller receives the name the server reports, not the one passed
							// in. A reply that is not JSON or lacks "name" reaches the caller as
							// onFailure with a null exception.
							JSONObject jResponse = new JSONObject(responseInfo.result);
							final String name = jResponse.getString("name");

							if (callback != null)
								callback.onSuccess(name);

						} catch (JSONException e) {
							if (callback != null)
								callback.onFailure(null, "出错啦");
						}
					}
				});
	}

	/**
	 * 列出文档
	 * 
	 * @param callback
	 */
	public void listEntryDocs(final EntryDocCallback callback) {
		String url = String.format(baseUrlFormat, host, dirPort, "entrydoc");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "get");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("tokenid", tokenId);	
		params.addHeader("User-Agent", "Android");
		
		// Cancels the previous entry-document request only while it is neither failed, succeeded
		// nor cancelled. A fresh call therefore supersedes an older one that is still pending.
		if (entryDocsHandler != null
				&& entryDocsHandler.getState() != HttpHandler.State.FAILURE
				&& entryDocsHandler.getState() != HttpHandler.State.SUCCESS &&
				entryDocsHandler.getState() != HttpHandler.State.CANCELLED)
			entryDocsHandler.cancel();

		entryDocsHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (callback != null)
							callback.onFailure(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							JSONObject jResponse = new JSONObject(responseInfo.result);
							// getString yields the docinfos array as JSON text, which Gson then
							// parses into a LinkedList of Five_ANObjectItem.
							String docinfos = jResponse.getString("docinfos");
							Type listType =new TypeToken<LinkedList<Five_ANObjectItem>>(){}.getType();
							LinkedList<Five_ANObjectItem> lstObjs = new Gson().fromJson(docinfos, listType);
							
							ArrayList<Five_ANObjectItem> files = new ArrayList<Five_ANObjectItem>();
							
							// setAttrState is called on each item before it is copied into the
							// ArrayList the callback receives, and the server's order is kept.
							for(Five_ANObjectItem obj: lstObjs){
								obj.setAttrState();
								files.add(obj);
							}

							if (callback != null)
								callback.onSuccess(files);
							
						} catch (JSONException e) {
							if (callback != null)
								callback.onFailure(null,
										"获取文档出错了");
						}
					}
				});
	}

	/**
	 * 请求文档目录
	 * 
	 * @param docid
	 * @param by
	 * @param sort
	 * @param callback
	 */
	public void listDirectory(String docid, String by, String sort,
			final DirListCallback callback) {
		String url = String.format(baseUrlFormat, host, filePort, "dir");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "list");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("tokenid", tokenId);
		params.addHeader("User-Agent", "Android");

		// The body asks for the listing with attr set to true, and by and sort are passed through
		// unchanged. A failure while building it is swallowed as in renameFile.
		try {
			JSONObject body = new JSONObject();
			body.put("docid", docid);
			body.put("by", by);
			body.put("sort", sort);
			body.put("attr", true);
			params.setBodyEntity(new StringEntity(body.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		} catch (JSONException e1) {
		}

		// 取消上次的请求
		if (dirListHandler != null
				&& dirListHandler.getState() != HttpHandler.State.FAILURE
				&& dirListHandler.getState() != HttpHandler.State.SUCCESS &&
				dirListHandler.getState() != HttpHandler.State.CANCELLED)
			dirListHandler.cancel();

		dirListHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (callback != null)
							callback.onFailure(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							// Directories are added before files. A reply with 2 dirs and 3 files
							// yields 5 entries, with the dirs at indices 0–1 and the files at 2–4.
							// Both "dirs" and "files" must be present as arrays, or the whole
							// listing goes to onFailure.
							ArrayList<DocInfo> docs = new ArrayList<DocInfo>();

							JSONObject jResponse = new JSONObject(responseInfo.result);
							JSONArray jDirs = jResponse.getJSONArray("dirs");
							JSONArray jFiles = jResponse.getJSONArray("files");

							int dirCount = jDirs.length();

							for (int i = 0; i < dirCount; i++) {
								JSONObject jDir = jDirs.getJSONObject(i);
								DocInfo docInfo = new DocInfo(jDir);
								docs.add(docInfo);
							}

							int fileCount = jFiles.length();

							for (int i = 0; i < fileCount; i++) {
								JSONObject jFile = jFiles.getJSONObject(i);
								DocInfo docInfo = new DocInfo(jFile);
								docs.add(docInfo);
							}

							if (callback != null)
								callback.onSuccess(docs);
						} catch (JSONException e) {
							if (callback != null)
								callback.onFailure(e,
										"文件列表获取失败");
						}

					}
				});
	}
	
	/**
	 * 删除文件
	 * @param docId
	 * @param callback
	 */
	public void deleteFile(String docId, final DeleteCallback callback) {
		String url = String.format(baseUrlFormat, host, filePort, "file");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "delete");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("tokenid", tokenId);
		params.addHeader("User-Agent", "Android");

		try {
			JSONObject body = new JSONObject();
			body.put("docid", docId);
			params.setBodyEntity(new StringEntity(body.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		} catch (JSONException e1) {
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (callback != null)
							callback.onFailure(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// The response body is not read, and reaching onSuccess is treated as a
						// completed deletion.
						if (callback != null)
							callback.onSuccess();
					}
				});
	}

	/**
	 * 文件夹重命名
	 * 
	 * @param docid
	 * @param name
	 * @param callback
	 */
	public void renameDirectory(String docid, String name,
			final RenameCallback callback) {

		String url = String.format(baseUrlFormat, host, filePort, "dir");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "rename");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("tokenid", tokenId);
		params.addHeader("User-Agent", "Android");

		try {
			JSONObject body = new JSONObject();
			body.put("docid", docid);
			body.put("name", name);
			body.put("ondup", 2);
			params.setBodyEntity(new StringEntity(body.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		} catch (JSONException e1) {
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (callback != null)
							callback.onFailure(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							JSONObject jResponse = new JSONObject(responseInfo.result);
							final String name = jResponse.getString("name");

							if (callback != null)
								callback.onSuccess(name);

						} catch (JSONException e) {
							if (callback != null)
								callback.onFailure(null, "出错啦");
						}
					}
				});
	}

	/**
	 * 创建目录
	 * 
	 * @param docid
	 *            所属的目录
	 * @param name
	 *            新建的目录的名称
	 * @param callback
	 */
	public void createDirectory(String docid, String name,
			final CreateDirectoryCallback callback) {
		String url = String.format(baseUrlFormat, host, filePort, "dir");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "create");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("tokenid", tokenId);
		params.addHeader("User-Agent", "Android");

		try {
			JSONObject body = new JSONObject();
			body.put("docid", docid);
			body.put("name", name);
			body.put("ondup", 2);
			params.setBodyEntity(new StringEntity(body.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		} catch (JSONException e1) {
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (callback != null)
							callback.onFailure(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// The raw response text is handed over unparsed, so the caller has to read
						// the new directory's details from it.
						if (callback != null)
							callback.onSuccess(responseInfo.result);

					}
				});
	}
	
	/**
	 * 获取用户的配额信息
	 * @param callback
	 */
	public void getUserQuota(final QuotaCallback callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "getuserquota");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
		// Quota is requested from dirPort, like entrydoc, while the file and dir operations use
		// filePort. No body is attached.
		String url = String.format(baseUrlFormat, host, dirPort, "quota");

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The error goes through ResponseErrorParser only when a callback is
						// present. Its return value is discarded, and the callback receives the
						// original error and message.
						if (callback != null){
                            ResponseErrorParser.getInstance().parseError(msg, error, context);
                            callback.onFailure(error, msg);
                        }
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							
							// QuotaInfo parses the raw reply itself, and a JSONException it throws
							// becomes onFailure with a fixed message.
							QuotaInfo quotaInfo = new QuotaInfo(responseInfo.result);

							if (callback != null)
								callback.onSuccess(quotaInfo);

						} catch (JSONException e) {
							if (callback != null)
								callback.onFailure(e, "获取用户配额信息失败");
						}
					}
				});
	}

	/**
	 * Receives the entry documents from listEntryDocs. onFailure gets a null exception when the
	 * reply could not be parsed.
	 */
	public interface EntryDocCallback {
		public void onSuccess(ArrayList<Five_ANObjectItem> docs);

		public void onFailure(Exception e, String err);
	}

	/**
	 * Receives the directories, followed by the files, from listDirectory.
	 */
	public interface DirListCallback {
		public void onSuccess(ArrayList<DocInfo> records);

		public void onFailure(Exception e, String err);
	}

	/**
	 * onSuccess carries nothing, because deleteFile ignores the reply body.
	 */
	public interface DeleteCallback {
		public void onSuccess();

		public void onFailure(Exception e, String err);
	}

	/**
	 * Shared by renameFile and renameDirectory. onSuccess carries the name the server reported.
	 */
	public interface RenameCallback {
		public void onSuccess(String name);

		public void onFailure(Exception e, String err);
	}

	/**
	 * onSuccess carries the unparsed response text of createDirectory.
	 */
	public interface CreateDirectoryCallback {
		public void onSuccess(String result);

		public void onFailure(Exception e, String err);
	}
	
	/**
	 * onSuccess is reached only after QuotaInfo has parsed the reply.
	 */
	public interface QuotaCallback {
		public void onSuccess(QuotaInfo quotalInfo);

		public void onFailure(Exception e, String err);
	}

	public interface BooleanCallback {
		public void onResult(boolean result);

		public void onFailure(Exception e, String msg);
	}
}
