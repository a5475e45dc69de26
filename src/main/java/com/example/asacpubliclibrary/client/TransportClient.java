/*
 * Wraps the server's file API for downloads, single-request uploads and multipart uploads. Each
 * call is a JSON POST to the versioned "file" endpoint, with method, userid and tokenid as query
 * parameters. Each operation is a chain of asynchronous HttpUtils requests in which one callback
 * starts the next step. The server returns an authrequest array (method, URL, header lines), the
 * client sends to that URL directly, then commits back to the service. Results go out through the
 * callback interfaces held in fields, and handler fields keep the latest request so it can be
 * cancelled. Several fields are static and shared by all instances.
 */
package com.example.asacpubliclibrary.client;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lanmeto.libcommon.bean.download.OsDownloadInfo;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;

import com.example.asacpubliclibrary.http.error.ErrorInfoParser;
import com.example.asacpubliclibrary.utils.FileUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportClient {

	/**
	 * Receives download events. startDownload and addDownloadCallback replace it, and every
	 * response checks it for null, so clearing it silences late callbacks.
	 */
	private DownloadCallback downloadCallback;
	/**
	 * Listener for the multipart chain and commitUpload. The multipart steps cast it to
	 * PartUploadCallback, so it must implement that interface before initMultiUpload or uploadPart
	 * run.
	 */
	private UploadCallback uploadCallback;

	/**
	 * Host and port fill the first two slots of urlFormat, and host is also sent as reqhost in
	 * several request bodies.
	 */
	private String host;
	private String appKey;
	private String port;

	/**
	 * Holds the last download-info request, from startDownload or downloadFromUrl, so that
	 * cancelDownloads can stop it.
	 */
	private HttpHandler<String> infoHandler;
	/**
	 * Holds the current file transfer. A new downloadWithHeaders call cancels it first if its
	 * state is neither SUCCESS nor CANCELLED.
	 */
	private HttpHandler<File> downloadHandler;
	/**
	 * This field is static and shared across instances, so starting a single upload on any
	 * instance cancels an unfinished begin request from another.
	 */
	private static HttpHandler<String> beginUploadHandler;
	private static HttpHandler<String> putUploadHandler;
	/**
	 * uploadPart also reassigns this field, so it holds whichever of the init request or the
	 * osuploadpart request ran last.
	 */
	private HttpHandler<String> multiInitHandler;
	/**
	 * Holds either the PUT of the current part or the final authorized upload sent by
	 * sendAuthorizedUpload.
	 */
	private HttpHandler<String> multiPartHandler;

	private HttpUtils httpUtils;

	private String userId;
	private String tokenId;

	private Context context;

	private static String urlFormat = "http://%s:%s/v1/%s";

	/**
	 * Static flag. It is set to true when an osuploadpart request fails, and to false when the
	 * osdownload request fails while a listener is attached.
	 */
	public static boolean retryPending = false;

	public boolean active = false;

	public int retryCount = 0;
	public int failureCount = 0;

	/**
	 * Static listener for the beginUpload, uploadContent and commitBackupUpload chain. It is
	 * shared by all instances, so a later beginUpload anywhere replaces it.
	 */
	private static UploadCallback backupUploadCallback;

	public TransportClient(Context context, String userId, String tokenId,
			String host, String appKey, String port) {
		this.context = context;
		this.tokenId = tokenId;
		this.userId = userId;
		this.host = host;
		this.appKey = appKey;
		this.port = port;
		// Connect and socket timeouts are both 15000 ms, and the request pool runs up to 15
		// requests at once.
		httpUtils = new HttpUtils(15 * 1000);
		httpUtils.configTimeout(15 * 1000);
		httpUtils.configSoTimeout(15000);
		httpUtils.configRequestThreadPoolSize(15);
		// The https_support_old_ver preference is treated as true when unset, and it picks the
		// scheme for every URL built after this point.
		if (AppPreferences.getBooleanValue("https_support_old_ver", true, context)) {
			urlFormat = "https://%s:%s/v1/%s";
		} else {
			urlFormat = "http://%s:%s/v1/%s";
		}
		// Uses the default SSL socket factory from Apache HttpClient for https URLs.
		httpUtils.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());
	}

	/**
	 * 下载文件到指定路径，docid、rev 指定文件版本，watermarkFlag 与服务端水印状态不一致时回调 onWatermarkStatus
	 */
	public void startDownload(final String docid, String rev,
			final String filePath, final String watermarkFlag,
			DownloadCallback callback) {
		// Replaces any earlier download listener. Responses still pending from an earlier download
		// on this instance now report here too, because every callback reads the field when it
		// fires.
		this.downloadCallback = callback;
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", "osdownload");
		rp.addQueryStringParameter("userid", userId);
		rp.addQueryStringParameter("tokenid", tokenId);
		rp.addHeader("User-Agent", "Android");
		// The body is {docid, reqhost, rev} as UTF-8 JSON. If building it fails, the error goes to
		// onDownloadError and no request is sent.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("docid", docid);
			jsonObj.put("reqhost", host);
			jsonObj.put("rev", rev);
			rp.setBodyEntity(new StringEntity(jsonObj.toString(), "utf-8"));
		} catch (JSONException je) {
			if (downloadCallback != null) {
				AuthErrorInfo errorInfo = ErrorInfoParser.getInstance().parse("",
						je, context);
				downloadCallback.onDownloadError(je, errorInfo);
			}
			return;
		} catch (UnsupportedEncodingException e) {
			if (downloadCallback != null) {
				AuthErrorInfo errorInfo = ErrorInfoParser.getInstance().parse("",
						e, context);
				downloadCallback.onDownloadError(e, errorInfo);
			}
			return;
		}
		String url = String.format(urlFormat, host, port, "file");
		infoHandler = httpUtils.send(HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is parsed into OsDownloadInfo. Its authrequest list holds the
						// method at index 0, the target URL at index 1 and raw header lines from
						// index 2 onward.
						String responseStr = responseInfo.result;
						Gson gson = new Gson();
						OsDownloadInfo osDownloadInfo = gson.fromJson(
								responseStr, OsDownloadInfo.class);
						ArrayList<String> authRequest = osDownloadInfo.authrequest;
						// The server's watermark state maps to "0" or "2". For example,
						// need_watermark true with caller flag "2" proceeds, while caller flag "0"
						// only triggers onWatermarkStatus("2") and downloads nothing.
						String currentWatermarkFlag = "0";
						if (osDownloadInfo.need_watermark) {
							currentWatermarkFlag = "2";
						}
						if (currentWatermarkFlag.equals(watermarkFlag)) {
							// With a watermark, the URL at index 1 is first POSTed to through
							// downloadFromUrl, which returns a second authrequest. Without one,
							// the file URL is fetched directly.
							if (osDownloadInfo.need_watermark) {
								downloadFromUrl(authRequest.get(1), filePath);
							} else {
								File file = new File(filePath);
								// A local file already at least size bytes long counts as
								// complete, so only onDownloadFinished fires, while a size of 0
								// always forces the transfer. For size 1000, a 400-byte file is
								// downloaded and a 1000-byte file is not.
								if ((file != null && (file.length() < osDownloadInfo.size))
										|| osDownloadInfo.size == 0) {
									downloadWithHeaders(authRequest, filePath);
								} else {
									if (downloadCallback != null) {
										downloadCallback.onDownloadFinished();
									}
								}
							}
						} else if (downloadCallback != null) {
							downloadCallback.onWatermarkStatus(currentWatermarkFlag);
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						if (downloadCallback != null) {
							// Clears the shared retry flag, but only when a listener is attached.
							retryPending = false;
							AuthErrorInfo errorInfo = ErrorInfoParser
									.getInstance().parse(msg, e, context);
							downloadCallback.onDownloadError(e, errorInfo);
						}
					}
				});
	}

	/**
	 * POSTs to the watermark URL chosen by startDownload. Its reply must carry another authrequest
	 * plus name and size, which decide the final path and whether downloadWithHeaders runs. A
	 * reply without authrequest, or one that is not valid JSON, makes onParseError receive
	 * "json_error".
	 */
	public void downloadFromUrl(String url, final String filePath) {
		infoHandler = httpUtils.send(HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String responseStr = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							if (jsonObject.has("authrequest")) {
								Gson gson = new Gson();
								OsDownloadInfo osDownloadInfo = gson.fromJson(
										responseStr, OsDownloadInfo.class);
								ArrayList<String> authRequest = osDownloadInfo.authrequest;
								String returnname = osDownloadInfo.name
										.toString();
								// 文件名超过 50 个字符时只保留末尾 50 个字符
								if (osDownloadInfo.name.length() > 50) {
									// For example, a 60-character name gives deleteNum 10 and
									// substring(10, 60), which keeps the last 50 characters.
									int deleteNum = osDownloadInfo.name.length() - 50;
									returnname = osDownloadInfo.name
											.substring(deleteNum,
													osDownloadInfo.name
															.length());
								}
								// The server's name replaces the last path segment of filePath:
								// for "a/b/old.txt" the directory "a/b/" is kept and returnname is
								// appended. A path with no slash gives lastIndexOf -1, so the
								// directory part is empty.
								String dirForm = filePath.substring(0,
										filePath.lastIndexOf("/") + 1);
								String downloadPath = dirForm + returnname;
								File file = new File(downloadPath);

								if ((file != null && (file.length() < osDownloadInfo.size))
										|| osDownloadInfo.size == 0) {
									downloadWithHeaders(authRequest,
											downloadPath);
								} else {
									if (downloadCallback != null) {
										downloadCallback.onDownloadFinished();
									}
								}
							} else if (downloadCallback != null) {
								downloadCallback.onParseError(null, "json_error");
							}
						} catch (JSONException e) {
							if (downloadCallback != null) {
								downloadCallback.onParseError(e, "json_error");
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						if (downloadCallback != null) {
							AuthErrorInfo errorInfo = ErrorInfoParser
									.getInstance().parse(msg, e, context);
							downloadCallback.onDownloadError(e, errorInfo);
						}
					}
				});
	}

	/**
	 * Fetches authRequest[1] with GET and ignores the method at index 0. Each later entry is split
	 * only at its first colon, so "X-Token: a:b" becomes header X-Token with value "a:b".
	 */
	private void downloadWithHeaders(ArrayList<String> authRequest,
			final String filePath) {
		RequestParams rp = new RequestParams();
		String url = authRequest.get(1);
		for (int i = 2; i < authRequest.size(); i++) {
			String tmp = authRequest.get(i);
			int firstIndex = tmp.indexOf(":");
			String key = tmp.substring(0, firstIndex);
			String value = tmp.substring(firstIndex + 1);
			rp.addHeader(key.trim(), value.trim());
		}
		// 如果下载进程没有结束 则先停止
		if (downloadHandler != null
				&& downloadHandler.getState() != State.SUCCESS
				&& downloadHandler.getState() != State.CANCELLED) {
			downloadHandler.cancel();
		}
		// Writes the response straight to filePath, and onLoading reports byte counts and a speed
		// string as it goes.
		downloadHandler = httpUtils.download(HttpMethod.GET, url, filePath, rp,
				true, false, new RequestCallBack<File>() {
					// lastTime and lastStart belong to this one request, so each new download
					// restarts the speed window.
					long lastTime = System.currentTimeMillis();
					long lastStart = 0;
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// The first progress event seeds lastStart, so the first window measures
						// from the first reported position rather than from zero.
						if (lastStart == 0) {
							lastStart = current;
						}
						long onceTime = 0L;
						long currentTime;
						String speed = "0KB/s";
						currentTime = System.currentTimeMillis();
						onceTime = currentTime - lastTime;
						long changeBytes = current - lastStart;
						// 每隔一秒以上才刷新一次速度
						if (onceTime > 1000) {
							// For example, 1,024,000 bytes over 1024 ms gives 1,000,000 bytes per
							// second before formatting. Events inside a one-second window report
							// "0KB/s".
							speed = SdcardFileUtil
									.FormetFileSize(changeBytes * 1000 / onceTime)
									+ "/s";
							lastTime = currentTime;
							lastStart = current;
						}

						if (downloadCallback != null) {
							downloadCallback.onDownloadProgress(current, total,
									speed);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (downloadCallback != null) {
							downloadCallback.onDownloadFinished();
						}
					}

					@Override
					public void onFailure(HttpException e, String arg1) {
						AuthErrorInfo errorInfo = ErrorInfoParser.getInstance().parse(arg1, e,
								context);
						if (downloadCallback != null) {
							downloadCallback.onDownloadError(e, errorInfo);
						}
					}
				});
	}

	/**
	 * Starts a single-request upload: osbeginupload, then uploadContent PUTs the whole file, then
	 * commitBackupUpload ends it. callback must not be null, because onProgress is called on it
	 * before any null check. ondup is passed to the server unchanged.
	 */
	public void beginUpload(final String docid, final File file,
			final int ondup, UploadCallback callback) {
		backupUploadCallback = callback;
		backupUploadCallback.onProgress(0, file.length(), "0kB/s");
		String url = String.format(urlFormat, host, port, "file");
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", "osbeginupload");
		rp.addQueryStringParameter("userid", userId);
		rp.addQueryStringParameter("tokenid", tokenId);
		rp.addHeader("User-Agent", "Android");
		long docLength = file.length();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("docid", docid);
			jsonObj.put("name", file.getName());
			jsonObj.put("length", docLength);
			// lastModified is in milliseconds, and multiplying by 1000 sends a value a thousand
			// times larger: 1500 ms becomes 1500000.
			jsonObj.put("client_mtime", (file.lastModified() * 1000));
			jsonObj.put("ondup", ondup);
			jsonObj.put("reqhost", host);
			rp.setBodyEntity(new StringEntity(jsonObj.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			if (backupUploadCallback != null) {
				backupUploadCallback.onError(e, null);
			}
			return;
		} catch (JSONException e) {
			if (backupUploadCallback != null) {
				backupUploadCallback.onError(e, null);
			}
			return;
		}
		// Only an unfinished earlier begin request is cancelled; a handle that succeeded or was
		// already cancelled is left alone.
		if (beginUploadHandler != null
				&& beginUploadHandler.getState() != State.SUCCESS
				&& beginUploadHandler.getState() != State.CANCELLED) {
			beginUploadHandler.cancel();
		}
		if (backupUploadCallback != null) {
			beginUploadHandler = httpUtils.send(HttpMethod.POST, url, rp,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String uploadInfo = responseInfo.result;
							try {
								JSONObject jsonObj = new JSONObject(uploadInfo);
								// docid, rev, name and authrequest are all required. A missing key
								// throws JSONException, which is reported through onError with a
								// null AuthErrorInfo.
								String uuid = jsonObj.getString("docid");
								String rev = jsonObj.getString("rev");
								String name = jsonObj.getString("name");
								// onNameChanged receives the server's name when it differs from
								// the local file name and null when they match, and it is called
								// before the PUT starts.
								if (!name.equals(file.getName())) {
									if (backupUploadCallback != null) {
										backupUploadCallback
												.onNameChanged(name);
									}
								} else {
									if (backupUploadCallback != null) {
										backupUploadCallback.onNameChanged(null);
									}
								}

								String authRequest = jsonObj
										.getString("authrequest");
								// authrequest arrives as a string that holds a JSON array, so it
								// is parsed a second time.
								JSONArray jsonArr = new JSONArray(authRequest);
								try {
									uploadContent(jsonArr, file, uuid, rev, name);
								} catch (FileNotFoundException e) {
									if (backupUploadCallback != null) {
										backupUploadCallback.onError(e, null);
									}
								} catch (IllegalArgumentException iae) {
									if (backupUploadCallback != null) {
										backupUploadCallback.onError(iae, null);
									}
								}
							} catch (JSONException e) {
								if (backupUploadCallback != null) {
									backupUploadCallback.onError(e, null);
								}
							}
						}

						@SuppressLint("NewApi")
						@Override
						public void onFailure(HttpException error, String msg) {
							// Unlike the other branches, this one reports through the callback
							// argument, so the failure still arrives after removeBackupCallback
							// has cleared the static field.
							AuthErrorInfo errorInfo = ErrorInfoParser.getInstance().parse(msg,
									error, context);
							if (callback != null) {
								callback.onError(error, errorInfo);
							}
						}
					});
		}
	}

	/**
	 * PUTs the whole file as one stream to authRequest[1], with headers taken from index 2 onward.
	 * On success, commitBackupUpload finishes the upload. Throws FileNotFoundException when the
	 * file cannot be opened.
	 */
	public void uploadContent(JSONArray authRequest, File file,
			final String uuid, final String rev, final String name)
			throws FileNotFoundException {
		RequestParams rp = new RequestParams();
		String url;
		InputStream inputStream = null;
		try {
			url = (String) authRequest.get(1);
			for (int i = 2; i < authRequest.length(); i++) {
				String tmp = (String) authRequest.get(i);
				int firstIndex = tmp.indexOf(":");
				String key = tmp.substring(0, firstIndex);
				String value = tmp.substring(firstIndex + 1);
				rp.addHeader(key.trim(), value.trim());
			}
			// The entity length is file.length() read at this moment, separately from the length
			// beginUpload sent, so the file must not change between the two steps.
			inputStream = new FileInputStream(file);
			InputStreamUploadEntity inputStreamEntity = new InputStreamUploadEntity(
					inputStream, file.length());
			rp.setBodyEntity(inputStreamEntity);
		} catch (JSONException e) {
			if (backupUploadCallback != null) {
				backupUploadCallback.onError(e, null);
			}
			return;
		}
		// Cancels only an unfinished earlier PUT. The handle is static, so this can stop a PUT
		// started by another instance.
		if (putUploadHandler != null
				&& putUploadHandler.getState() != State.SUCCESS
				&& putUploadHandler.getState() != State.CANCELLED) {
			putUploadHandler.cancel();
		}
		if (backupUploadCallback != null) {
			putUploadHandler = httpUtils.send(HttpMethod.PUT, url, rp,
					new RequestCallBack<String>() {
						long lastTime = System.currentTimeMillis();
						long lastStart = 0;

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							commitBackupUpload(uuid, rev, name);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Ignores events where both counts are zero, so no progress with a
							// total of 0 reaches the listener.
							if (current == 0 && 0 == total) {
								return;
							} else {
								if (lastStart == 0) {
									lastStart = current;
								}
								long onceTime = 0L;
								long currentTime;
								String speed = "0KB/s";
								currentTime = System.currentTimeMillis();
								onceTime = currentTime - lastTime;
								long changeBytes = current - lastStart;
								if (onceTime > 1000) {
									speed = SdcardFileUtil
											.FormetFileSize(changeBytes * 1000 / onceTime)
											+ "/s";
									lastTime = currentTime;
									lastStart = current;
								}
								if (backupUploadCallback != null) {
									backupUploadCallback.onProgress(current,
											total, speed);
								}
							}
						}

						@Override
						public void onPause(long total, long current) {
							if (backupUploadCallback != null) {
								backupUploadCallback.onPaused(current, total);
							}
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							if (backupUploadCallback != null) {
								AuthErrorInfo errorInfo = ErrorInfoParser
										.getInstance().parse(msg, e, context);
								backupUploadCallback.onError(e, errorInfo);
							}
						}
					});
		} else {
			// With no listener the request is never sent, so the stream opened above is closed
			// here instead.
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Ends a single upload with osendupload. The reply must hold a numeric modified field, which
	 * is passed to onUploadCompleted along with docid, rev and name.
	 */
	public void commitBackupUpload(final String uuid, final String rev,
			final String name) {
		String url = String.format(urlFormat, host, port, "file");
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", "osendupload");
		rp.addQueryStringParameter("userid", userId);
		rp.addQueryStringParameter("tokenid", tokenId);
		rp.addHeader("User-Agent", "Android");

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("docid", uuid);
			jsonObj.put("rev", rev);
			rp.setBodyEntity(new StringEntity(jsonObj.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			if (backupUploadCallback != null) {
				backupUploadCallback.onError(e, null);
			}
			return;
		} catch (JSONException e) {
			if (backupUploadCallback != null) {
				backupUploadCallback.onError(e, null);
			}
			return;
		}
		httpUtils.send(HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String responseStr = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							long modifiedTime = jsonObject
									.getLong("modified");
							if (backupUploadCallback != null) {
								backupUploadCallback.onUploadCompleted(uuid,
										rev, modifiedTime, name);
							}
						} catch (JSONException e) {
							if (backupUploadCallback != null) {
								backupUploadCallback.onError(e, null);
							}
						}

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						if (backupUploadCallback != null) {
							AuthErrorInfo errorInfo = ErrorInfoParser
									.getInstance().parse(msg, e, context);
							backupUploadCallback.onError(e, errorInfo);
						}
					}
				});
	}

	/**
	 * Makes the same osendupload call as commitBackupUpload but reports to uploadCallback. The
	 * multipart chain reaches it from sendAuthorizedUpload.
	 */
	public void commitUpload(final String uuid, final String rev,
			final String name) {
		String url = String.format(urlFormat, host, port, "file");
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", "osendupload");
		rp.addQueryStringParameter("userid", userId);
		rp.addQueryStringParameter("tokenid", tokenId);
		rp.addHeader("User-Agent", "Android");
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("docid", uuid);
			jsonObj.put("rev", rev);
			rp.setBodyEntity(new StringEntity(jsonObj.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			if (uploadCallback != null) {
				uploadCallback.onError(e, null);
			}
			return;
		} catch (JSONException e) {
			if (uploadCallback != null) {
				uploadCallback.onError(e, null);
			}
			return;
		}
		httpUtils.send(HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String responseStr = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							long modifiedTime = jsonObject.getLong("modified");
							if (uploadCallback != null) {
								uploadCallback.onUploadCompleted(uuid, rev,
										modifiedTime, name);
							}
						} catch (JSONException e) {
							if (uploadCallback != null) {
								uploadCallback.onError(e, null);
							}
						}

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						if (uploadCallback != null) {
							AuthErrorInfo errorInfo = ErrorInfoParser
									.getInstance().parse(msg, e, context);
							uploadCallback.onError(e, errorInfo);
						}
					}
				});
	}

	/**
	 * Asks for upload options through osoption and reads only partminsize. If the reply lacks that
	 * key, neither callback method is called. Invalid JSON or a failed request calls
	 * onQueryFailed. callback is used without a null check.
	 */
	public void queryUploadOptions(final OptionCallback callback) {
		String url = String.format(urlFormat, host, port, "file");
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", "osoption");
		rp.addQueryStringParameter("userid", userId);
		rp.addQueryStringParameter("tokenid", tokenId);
		rp.addHeader("User-Agent", "Android");
		httpUtils.send(HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.has("partminsize")) {
								int partminsize = jsonObject
										.getInt("partminsize");
								callback.onPartMinSizeReceived(partminsize);
							}
						} catch (JSONException e) {
							callback.onQueryFailed();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						callback.onQueryFailed();
					}

				});
	}

	/**
	 * Opens a multipart upload with osinitmultiupload, then starts part partCount through
	 * uploadPart using the server-assigned docid, name, rev and uploadid. A null name falls back
	 * to the file name, both in the body and in the later name comparison.
	 */
	public void initMultiUpload(final String docid, final String name,
			final File file, int ondup, final int blockSize,
			final int partCount) {
		String url = String.format(urlFormat, host, port, "file");
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", "osinitmultiupload");
		rp.addQueryStringParameter("userid", userId);
		rp.addQueryStringParameter("tokenid", tokenId);
		rp.addHeader("User-Agent", "Android");
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("docid", docid);
			jsonObj.put("length", file.length());
			jsonObj.put("name", name == null ? file.getName() : name);
			jsonObj.put("client_mtime", (file.lastModified() * 1000));
			jsonObj.put("ondup", ondup);
			rp.setBodyEntity(new StringEntity(jsonObj.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			if (uploadCallback != null) {
				uploadCallback.onError(e, null);
			}
			return;
		} catch (JSONException e) {
			if (uploadCallback != null) {
				uploadCallback.onError(e, null);
			}
			return;
		}

		multiInitHandler = httpUtils.send(HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String uploadInfo = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(uploadInfo);
							final String uuid = jsonObj.getString("docid");
							final String newName = jsonObj.getString("name");
							String rev = jsonObj.getString("rev");

							final String uploadid = jsonObj
									.getString("uploadid");
							// onMultiUploadInitialized receives the server name only when it
							// differs from the requested one, and null otherwise. The cast throws
							// ClassCastException if uploadCallback is not a PartUploadCallback.
							if (uploadCallback != null) {
								if (!newName.equals(name == null ? file.getName()
										: name)) {
									((PartUploadCallback) uploadCallback).onMultiUploadInitialized(
											uploadid, uuid, newName, rev);
								} else {
									((PartUploadCallback) uploadCallback).onMultiUploadInitialized(
											uploadid, uuid, null, rev);
								}
							}
							// The first part is started even when no listener is attached.
							uploadPart(uuid, file, rev, newName, uploadid,
									blockSize, partCount);
						} catch (JSONException e) {
							if (uploadCallback != null) {
								uploadCallback.onError(e, null);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// An init failure is reported as a failure of part partCount.
						if (uploadCallback != null) {
							AuthErrorInfo errorInfo = ErrorInfoParser
									.getInstance().parse(msg, error, context);
							((PartUploadCallback) uploadCallback).onPartFailed(
									partCount, error, errorInfo);
						}
					}
				});

	}

	/**
	 * Requests the signed request for one part through osuploadpart, with parts set to the part
	 * number as a string. The reply's authrequests object is keyed by that same string, so part 3
	 * reads authrequests["3"], and that array drives uploadFilePart.
	 */
	public void uploadPart(final String uuid, final File file,
			final String rev, final String name, final String uploadid,
			final int blockSize, final int partCount) {
		String url = String.format(urlFormat, host, port, "file");
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", "osuploadpart");
		rp.addQueryStringParameter("userid", userId);
		rp.addQueryStringParameter("tokenid", tokenId);
		rp.addHeader("User-Agent", "Android");
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("docid", uuid);
			jsonObj.put("rev", rev);
			jsonObj.put("uploadid", uploadid);
			jsonObj.put("parts", "" + partCount);
			jsonObj.put("reqhost", host);
			rp.setBodyEntity(new StringEntity(jsonObj.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			if (uploadCallback != null) {
				uploadCallback.onError(e, null);
			}
			return;
		} catch (JSONException e) {
			if (uploadCallback != null) {
				uploadCallback.onError(e, null);
			}
			return;
		}
		// Reuses multiInitHandler, so cancelMultiUploads also stops this request.
		multiInitHandler = httpUtils.send(HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							String partJSON = jsonObj
									.getJSONObject("authrequests").getString(
											"" + partCount);
							JSONArray jsonArr = new JSONArray(partJSON);
							uploadFilePart(jsonArr, file, uuid, rev, name,
									uploadid, blockSize, partCount);
						} catch (JSONException e) {
							if (uploadCallback != null) {
								uploadCallback.onError(e, null);
							}
						} catch (FileNotFoundException e) {
							if (uploadCallback != null) {
								uploadCallback.onError(e, null);
							}
						} catch (IllegalArgumentException iae) {
							if (uploadCallback != null) {
								uploadCallback.onError(iae, null);
							}
						} catch (IOException ioe) {
							if (uploadCallback != null) {
								uploadCallback.onError(ioe, null);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (uploadCallback != null) {
							// Marks a retry as pending in the shared static flag before reporting
							// the failed part.
							retryPending = true;
							AuthErrorInfo errorInfo = ErrorInfoParser
									.getInstance().parse(msg, error, context);
							((PartUploadCallback) uploadCallback).onPartFailed(
									partCount, error, errorInfo);
						}
					}
				});
	}

	/**
	 * Finishes a multipart upload with oscompleteupload, sending partinfo as given. The reply is
	 * multipart, so its boundary is read from the Content-Type header and passed, with the body,
	 * to sendAuthorizedUpload.
	 */
	public void completeMultiUpload(final String uuid, final String rev,
			final String name, String uploadid, JSONObject partinfo) {
		String url = String.format(urlFormat, host, port, "file");
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", "oscompleteupload");
		rp.addQueryStringParameter("userid", userId);
		rp.addQueryStringParameter("tokenid", tokenId);
		rp.addHeader("User-Agent", "Android");
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("docid", uuid);
			jsonObj.put("rev", rev);
			jsonObj.put("uploadid", uploadid);
			jsonObj.put("partinfo", partinfo);
			jsonObj.put("reqhost", host);
			rp.setBodyEntity(new StringEntity(jsonObj.toString(), "utf-8"));
		} catch (UnsupportedEncodingException ignored) {
		} catch (JSONException ignored) {
		}
		httpUtils.send(HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String contentType = null;
						// 从 Content-Type 中取出 multipart 的 boundary
						for (Header header : responseInfo.getAllHeaders()) {
							if ("Content-Type".equalsIgnoreCase(header.getName())) {
								// For example, "multipart/mixed; boundary=abc" splits into two
								// pieces, and the second one trimmed is "boundary=abc", which
								// gives "abc". Only the first Content-Type header is examined;
								// without a boundary, contentType stays null.
								String[] contentInfos = header.getValue().split(
										";");
								if (contentInfos.length > 1) {
									String boundaryPart = contentInfos[1].trim();
									if (boundaryPart.startsWith("boundary")) {
										String[] boundaryParts = boundaryPart
												.split("=");
										contentType = boundaryParts[1];
									}
								}
								break;
							}
						}
						sendAuthorizedUpload(uuid, rev, name,
								responseInfo.result, contentType);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						if (uploadCallback != null) {
							AuthErrorInfo errorInfo = ErrorInfoParser
									.getInstance().parse(msg, e, context);
							uploadCallback.onError(e, errorInfo);
						}
					}
				});
	}

	/**
	 * Uploads one part with PUT. The part's stream and length come from FileUtils for the given
	 * blockSize and part number, while an empty file is sent as one zero-length stream. On success
	 * the etag header is read, and either the next part is requested or onPartCompleted reports
	 * the last one.
	 */
	public void uploadFilePart(JSONArray authRequest, File file,
			final String uuid, final String rev, final String name,
			final String uploadid, final int blockSize, final int partCount)
			throws IOException {
		// Rejects names containing any of / : ? * " < > | with IllegalArgumentException. The check
		// applies only when the file exists.
		if (file != null && file.exists()
				&& file.getName().matches(".*[/:?\\*\"<>|].*")) {
			throw new IllegalArgumentException("illeaglFilename");
		}
		int segmentLength = 0;
		String url;
		// segmentLength stays 0 for an empty file and is reported back to the listener as that
		// part's length.
		if (file.length() != 0) {
			segmentLength = FileUtils.getSegmentLength(file, blockSize,
					partCount);
		}
		RequestParams rp = new RequestParams();
		try {
			url = (String) authRequest.get(1);
			for (int i = 2; i < authRequest.length(); i++) {
				String tmp = (String) authRequest.get(i);
				int firstIndex = tmp.indexOf(":");
				String key = tmp.substring(0, firstIndex);
				String value = tmp.substring(firstIndex + 1);
				rp.addHeader(key.trim(), value.trim());
			}
			if (file.length() == 0) {
				InputStream inputStream = new FileInputStream(file);
				InputStreamUploadEntity inputStreamEntity = new InputStreamUploadEntity(
						inputStream, file.length());
				rp.setBodyEntity(inputStreamEntity);
			} else {
				InputStream segmentStream = FileUtils.getSegmentStream(file,
						blockSize, partCount);
				InputStreamUploadEntity inputStreamEntity = new InputStreamUploadEntity(
						segmentStream, segmentLength);
				rp.setBodyEntity(inputStreamEntity);
			}
		} catch (JSONException e) {
			if (uploadCallback != null) {
				((PartUploadCallback) uploadCallback).onPartFailed(partCount, e,
						null);
			}
			return;
		}

		if (multiPartHandler != null
				&& multiPartHandler.getState() != State.SUCCESS
				&& multiPartHandler.getState() != State.CANCELLED) {
			multiPartHandler.cancel();
		}
		{
			// A final copy is needed because the anonymous callback reads it.
			final int segmentLengthFinal = segmentLength;
			multiPartHandler = httpUtils.send(HttpMethod.PUT, url, rp,
					new RequestCallBack<String>() {
						long lastTime = System.currentTimeMillis();
						long lastStart = 0;

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Header[] responseHeaders = responseInfo
									.getAllHeaders();
							String etag = null;
							// Header names are compared case-insensitively, and etag stays null if
							// the response has no such header.
							for (Header header : responseHeaders) {
								if ("etag".equalsIgnoreCase(header.getName())) {
									etag = header.getValue();
									break;
								}
							}
							// The next part is requested before onNextPartReady fires, so when the
							// listener hears about part N, the osuploadpart request for part N+1
							// is already in flight.
							if (FileUtils.hasMoreSegments(file, blockSize,
									partCount)) {
								uploadPart(uuid, file, rev, name, uploadid,
										blockSize, partCount + 1);
								if (uploadCallback != null) {
									((PartUploadCallback) uploadCallback).onNextPartReady(
											uploadid, partCount, etag,
											segmentLengthFinal, partCount + 1);
								}
							} else {
								if (uploadCallback != null) {
									((PartUploadCallback) uploadCallback).onPartCompleted(
											uploadid, partCount, etag,
											segmentLengthFinal);
								}
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (current == 0 && 0 == total) {
								return;
							} else {
								// 整个文件的上传进度 = 之前各块的大小 + 当前块已上传的字节数
								long progress = current + (long) (partCount - 1)
										* blockSize;
								if (lastStart == 0) {
									lastStart = progress;
								}
								long onceTime = 0L;
								long currentTime;
								String speed = "0KB/s";
								currentTime = System.currentTimeMillis();
								onceTime = currentTime - lastTime;
								long changeBytes = progress - lastStart;
								if (onceTime > 1000) {
									speed = SdcardFileUtil
											.FormetFileSize(changeBytes * 1000 / onceTime)
											+ "/s";
									lastTime = currentTime;
									lastStart = progress;
								}
								if (uploadCallback != null) {
									((PartUploadCallback) uploadCallback).onProgress(
											progress, file.length(), speed);
								}
							}
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							if (uploadCallback != null) {
								AuthErrorInfo errorInfo = ErrorInfoParser
										.getInstance().parse(msg, e, context);
								((PartUploadCallback) uploadCallback).onPartFailed(
										partCount, e, errorInfo);
							}
						}
					});
		}
	}

	/**
	 * Turns the multipart reply of oscompleteupload into one request. parts[1] becomes the body,
	 * and parts[2] must be JSON whose authrequest array has the method at index 0, the URL at
	 * index 1 and headers after that. On success, commitUpload ends the upload.
	 */
	private void sendAuthorizedUpload(final String uuid, String rev,
			String name, String response, String contentType) {
		RequestParams rp = new RequestParams();
		String json = null;
		String content = null;
		String url = null;
		String reqType = null;
		try {
			// 响应按 boundary 分段：第二段为请求体，第三段为包含 authrequest 的 JSON
			String[] parts = response.split("--" + contentType);
			// Splitting "--abc\r\nbody\r\n--abc\r\njson\r\n--abc--" by "--abc" gives four pieces:
			// "", body, json and "--". The length check requires that shape.
			if (parts.length > 3) {
				content = parts[1].trim();
				json = parts[2].trim();
			}
			// StringEntity(String) uses the library's default charset, while the other request
			// bodies here are built as UTF-8.
			rp.setBodyEntity(new StringEntity(content));
			JSONObject jsonObject = new JSONObject(json);
			String authrequeststr = jsonObject.getString("authrequest");

			JSONArray jsonArray = new JSONArray(authrequeststr);
			reqType = (String) jsonArray.get(0);
			url = (String) jsonArray.get(1);
			for (int i = 2; i < jsonArray.length(); i++) {
				String tmp = (String) jsonArray.get(i);
				int firstIndex = tmp.indexOf(":");
				String key = tmp.substring(0, firstIndex);
				String value = tmp.substring(firstIndex + 1);
				rp.addHeader(key.trim(), value.trim());
			}
		} catch (JSONException e) {
			if (uploadCallback != null) {
				uploadCallback.onError(e, null);
				return;
			}
		} catch (UnsupportedEncodingException e) {
			if (uploadCallback != null) {
				uploadCallback.onError(e, null);
			}
			return;
		}
		if (multiPartHandler != null
				&& multiPartHandler.getState() != State.SUCCESS
				&& multiPartHandler.getState() != State.CANCELLED) {
			multiPartHandler.cancel();
		}
		if (uploadCallback != null) {
			// The method named in the authrequest array chooses the HTTP verb.
			HttpMethod httpMethod = parseHttpMethod(reqType);
			multiPartHandler = httpUtils.send(httpMethod, url, rp,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							commitUpload(uuid, rev, name);
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							if (uploadCallback != null) {
								AuthErrorInfo errorInfo = ErrorInfoParser
										.getInstance().parse(msg, e, context);
								uploadCallback.onError(e, errorInfo);
							}
						}
					});
		}
	}

	/**
	 * Matches case-insensitively: GET and POST map directly, and any other value, PUT included,
	 * yields PUT.
	 */
	private HttpMethod parseHttpMethod(String reqType) {
		if (reqType.equalsIgnoreCase("GET")) {
			return HttpMethod.GET;
		} else if (reqType.equalsIgnoreCase("POST")) {
			return HttpMethod.POST;
		} else if (reqType.equalsIgnoreCase("PUT")) {
			return HttpMethod.PUT;
		} else {
			return HttpMethod.PUT;
		}
	}

	/**
	 * 取消正在进行的下载进程
	 */
	public void cancelDownloads() {
		if (infoHandler != null) {
			infoHandler.cancel();
		}
		if (downloadHandler != null) {
			downloadHandler.cancel();
		}
	}

	/**
	 * 取消正在进行的分块上传进程
	 */
	public void cancelMultiUploads() {
		if (multiInitHandler != null) {
			multiInitHandler.cancel();
		}
		if (multiPartHandler != null) {
			multiPartHandler.cancel();
		}
	}

	/**
	 * Cancels the static single-upload handles, so it stops a single upload started by any
	 * instance. The commit requests are not stored in any field and cannot be cancelled here.
	 */
	public void cancelUploads() {
		if (beginUploadHandler != null) {
			beginUploadHandler.cancel();
		}
		if (putUploadHandler != null) {
			putUploadHandler.cancel();
		}
	}

	/**
	 * 可以添加一个新的下载进程的回调
	 */
	public void addDownloadCallback(DownloadCallback callback) {
		this.downloadCallback = callback;
	}

	/**
	 * After clearing, in-flight responses skip every download notification, since each one checks
	 * the field for null.
	 */
	public void removeDownloadCallback() {
		if (downloadCallback != null) {
			downloadCallback = null;
		}
	}

	public void addUploadCallback(UploadCallback callback) {
		this.uploadCallback = callback;
	}

	/**
	 * After clearing, the multipart chain keeps running where it does not need the listener; for
	 * example, initMultiUpload still starts uploadPart.
	 */
	public void removeUploadCallback() {
		if (uploadCallback != null) {
			uploadCallback = null;
		}
	}

	/**
	 * The field is static, so this silences the single-upload listener for every instance,
	 * although beginUpload's failure branch still reports through its own argument.
	 */
	public void removeBackupCallback() {
		if (backupUploadCallback != null) {
			backupUploadCallback = null;
		}
	}

	/**
	 * Listener for the download chain; every event is delivered from an HttpUtils request
	 * callback.
	 */
	public interface DownloadCallback {

		public void onDownloadFinished();

		/**
		 * speed is the SdcardFileUtil.FormetFileSize text plus "/s", or "0KB/s" inside a
		 * one-second window.
		 */
		public void onDownloadProgress(long current, long total, String speed);

		public void onDownloadError(Exception error, AuthErrorInfo errorInfo);

		/**
		 * msg is "json_error", and error is null when the reply simply lacked authrequest.
		 */
		public void onParseError(Exception error, String msg);

		/**
		 * Receives the server's flag, "0" or "2", when it differs from the one passed to
		 * startDownload.
		 */
		public void onWatermarkStatus(String msg);

	}

	public interface OptionCallback {
		/**
		 * Called only when the osoption reply contains partminsize.
		 */
		public void onPartMinSizeReceived(int partminsize);

		public void onQueryFailed();
	}

	public interface UploadCallback {

		/**
		 * modifiedTime is the modified value from the osendupload reply.
		 */
		public void onUploadCompleted(String uuid, String rev, long modifiedTime, String name);

		public void onProgress(long current, long total, String speed);

		public void onError(Exception e, AuthErrorInfo errorInfo);

		/**
		 * null means the server kept the local or requested name.
		 */
		public void onNameChanged(String currentName);

		/**
		 * Called only from onPause of the single-upload PUT.
		 */
		public void onPaused(long current, long total);

	}

	/**
	 * Required type of uploadCallback during multipart uploads, because every multipart step casts
	 * to it.
	 */
	public interface PartUploadCallback extends UploadCallback {
		public void onMultiUploadInitialized(String uploadid, String docid,
				String name, String rev);

		/**
		 * length is the byte count of the part just sent, and nextPartNumber is
		 * lastCompletePartNumber + 1, whose request has already been started.
		 */
		public void onNextPartReady(String uploadid, int lastCompletePartNumber,
				String etag, int length, int nextPartNumber);

		/**
		 * Reported for the last part, when FileUtils.hasMoreSegments says nothing remains.
		 * usedCapacity carries that part's segment length.
		 */
		public void onPartCompleted(String uploadid, int partNumber,
				String etag, int usedCapacity);

		/**
		 * partNumber is the part being sent, or the starting part when initialization failed.
		 * errorInfo is null when reading the authrequest array failed.
		 */
		public void onPartFailed(int partNumber, Exception e,
				AuthErrorInfo errorInfo);
	}
}
