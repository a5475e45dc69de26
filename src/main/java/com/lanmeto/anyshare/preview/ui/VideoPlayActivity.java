/*
 * Full-screen video player that plays either a file already on the device or a server stream.
 * initView picks the source: an upload, or a file held by the transfer provider, plays through
 * localPlayer after a one-second delay. Otherwise streamPlayer is fed by an asynchronous chain:
 * fetchServerTime, PlayTimeCallback, fetchWatermarks, WatermarkCallback, requestPlayUrl,
 * resolveHttpsHost, M3u8UrlCallback, requestStreamUrl and startPlayback. Those callbacks read and
 * write the package-visible fields fileItem, playRecord, streamPlayer and playQuality, so the
 * chain relies on initView having set them. An orientation listener and the full-screen button
 * together keep the landscape and manual-switch flags in step with the requested screen
 * orientation.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.appwidght.videoplay.CustomVideoView;
import com.lanmeto.anyshare.global.requestbean.AuthServerTimeBean;
import com.lanmeto.anyshare.global.requestbean.DirCheckWaterMarkBean;
import com.lanmeto.anyshare.global.requestbean.FilePlayInfoBean;
import com.lanmeto.anyshare.global.requestbean.RedirectGetHostInfoBean;
import com.lanmeto.anyshare.preview.model.VideoPlayInfo;
import com.lanmeto.anyshare.preview.VideoPlayManager;
import com.lanmeto.anyshare.preview.VideoPlayerManager;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.SearchOption;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.DownloadHelper;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.global.ShowErrorMsgUtils;
import com.lanmeto.libcommon.global.interf.Convert2CallBack;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.thread.MainThread;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.transport.TransportProviderHolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**     
 *  视频播放
 */
@Route(path = "/file/VideoPlayActivity")
public class VideoPlayActivity extends BaseActivity {
    /**
     * History store for opened files; it is filled in initView for cached files and in
     * M3u8UrlCallback for streams.
     */
    CommonHistoryStore playRecord;
    private CustomVideoView videoView;
    ANObjectItem fileItem; //跳转参数
    /**
     * Created only when the file is neither an upload nor held by the transfer provider; it is
     * null otherwise.
     */
    VideoPlayerManager streamPlayer;
    /**
     * Player for files already on the device; when set, onResume resumes it instead of
     * streamPlayer.
     */
    private VideoPlayManager localPlayer;
    private String from;
    private String originalPath;
    private boolean autoRotate = false;
    private OrientationEventListener orientationListener;
    /**
     * Quality of the current download round, "od" or "sd". It starts at od and is switched to sd
     * by requestStreamUrl when the server asks for a second round; WatermarkCallback and
     * M3u8UrlCallback read it.
     */
    String playQuality = "od";
    /**
     * Local path of the downloaded sd m3u8 playlist, not a remote URL. It is null until that
     * download completes and is reset to null when it fails.
     */
    private String sdPlayUrl = null;
    /**
     * Local path of the downloaded od m3u8 playlist; it is set and cleared the same way as the sd
     * path.
     */
    private String odPlayUrl = null;

    //The current video view is in landscape mode
    private boolean landscape = false;

    //Whether it is a manual switch
    private boolean manualToggle = false;

    //Cleared by a manual switch to landscape; while cleared, turning the device upright is ignored
    private boolean keepLandscape = true;

    //Cleared by a manual switch to portrait; while cleared, turning the device sideways is ignored
    private boolean keepPortrait = true;

    //Initialization component
    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_videoplay, null);
        videoView = (CustomVideoView) view.findViewById(R.id.custom_videoView);
        // Both flags are set while the content is built, so the status bar is hidden and the
        // screen does not dim during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The listener is enabled here and is only disabled in onDestroy.
        initOrientationListener();
        videoView.setFullScreenClickListener(new CustomVideoView.FullScreenClickListener() {
            @Override
            public void onFullScreenClick() {
                // Marks the change as manual so the listener does not undo it while the device is
                // still held the old way. A switch to landscape clears keepLandscape, and a switch
                // to portrait clears keepPortrait; the listener restores each flag.
                manualToggle = true;
                if (!landscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    videoView.setFullScreenIcon(true);
                    landscape = true;
                    keepLandscape = false;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoView.setFullScreenIcon(false);
                    landscape = false;
                    keepPortrait = false;
                }
            }
        });
        return view;
    }

    /**
     *
     * <p>
     *     根据提供的URL播放视频。
     * </p>
     */
    private void startPlayback() {
        // Both quality paths go into the play info, but the player is started from the od path,
        // which also supplies the duration.
        VideoPlayInfo playInfo = new VideoPlayInfo();
        playInfo.standardUrl = sdPlayUrl;
        playInfo.hdUrl = odPlayUrl;
        playInfo.definition = 0;
        playInfo.name = fileItem.display;
        playInfo.duration = com.lanmeto.libcommon.utils.FileUtils.getOnlineVideoDuration(odPlayUrl);
        // With no network, only a toast is shown and the activity stays open; when neither quality
        // has a path, the activity is also closed.
        if (!com.lanmeto.libcommon.utils.SystemUtil.hasInternetConnected()) {
            ToastUtils.showMessage(R.string.network_connect_failure);
        } else {
            if (sdPlayUrl == null && odPlayUrl == null) {
                ToastUtils.showMessage(R.string.video_play_uri_not_found);
                finish();
            } else {
                // streamPlayer is null on the local-file paths of initView, so this step does
                // nothing there.
                if (streamPlayer != null) {
                    streamPlayer.setPlayInfo(playInfo);
                    streamPlayer.play(odPlayUrl, 0);
                }
            }
        }
    }

    /**
     * Each event rereads the system auto-rotate setting, so turning that setting off stops all
     * changes at once. Only 0-30 or 330 and above count as upright, and 230-310 as sideways. Any
     * other angle changes nothing, including the -1 that OrientationEventListener sends when the
     * device lies flat.
     */
    private final void initOrientationListener(){
        orientationListener  = new OrientationEventListener(VideoPlayActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {
                autoRotate = Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION
                        ,0) != 0;
                if (!autoRotate){
                    return;
                }
                if ((rotation >= 0 && rotation <= 30) || rotation >= 330) {
                    //Device held upright
                    if (manualToggle){
                        //The last switch was made by hand
                        if (landscape && !keepLandscape){
                            // Worked case: after a tap to landscape, keepLandscape is false. While
                            // the phone is still upright (angle 10), the listener returns here and
                            // the screen stays landscape.
                            return;
                        }
                        // Reaching this point after a manual switch only resets the flags; no
                        // orientation is requested, so the screen keeps what the tap chose.
                        keepPortrait =true;
                        manualToggle = false;
                        landscape = false;
                    } else if (landscape) {
                        // Automatic case: a landscape screen goes back to portrait once the device
                        // is held upright, and the button icon follows.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        videoView.setFullScreenIcon(false);
                        landscape = false;
                        manualToggle = false;
                    }
                }
                else if (rotation >= 230 && rotation <= 310) {
                    //Device turned sideways
                    if (manualToggle){
                        //The last switch was made by hand
                        if (landscape ||keepPortrait){
                            // Worked case: after a tap to landscape, turning the device sideways
                            // (angle 270) lands here. keepLandscape is restored and manualToggle
                            // cleared, so a later turn upright rotates back to portrait
                            // automatically.
                            keepLandscape = true;
                            manualToggle =false;
                            landscape = true;
                        }else{
                            // After a tap to portrait, keepPortrait is false, so sideways turns
                            // are ignored until the device is held upright again, which restores
                            // keepPortrait.
                            return;
                        }
                    }else{
                        if (!landscape) {
                            // Automatic case: a portrait screen turns landscape, and the button
                            // icon follows.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            videoView.setFullScreenIcon(true);
                            landscape = true;
                            manualToggle = false;
                        }
                    }
                }
            }
        };
        orientationListener.enable();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePreviousTransition();
    }

    @Override
    public void onDestroy() {
        // Either player may exist, so both are released, and the listener is disabled so it stops
        // receiving sensor events.
        if (localPlayer != null) {
            localPlayer.release();
        }
        if (streamPlayer != null) {
            streamPlayer.release();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The resume runs on the main thread 100 ms later; localPlayer takes precedence, otherwise
        // streamPlayer is resumed.
        MainThread.runOnMainThreadDelayed(() -> {
            if (localPlayer != null) {
                localPlayer.resume();
            } else {
                streamPlayer.resume();
            }
        }, 100);
        super.onResume();
    }

    //Initialize the data
    @Override
    public void initView() {
        // Created first because both the cached-file path below and the later M3u8UrlCallback
        // insert into it.
        playRecord = new CommonHistoryStore();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            // The extras carry the file item under "file", plus optional "from" and "originalPath"
            // strings.
            fileItem = (ANObjectItem) extra.getSerializable("file");
            from = extra.getString("from");
            originalPath = extra.getString("originalPath");
            // An upload with an original path plays that local file directly. This path returns
            // early and, unlike the cached case, records no history.
            if (!TextUtils.isEmpty(from) && from.equals("upload") && !TextUtils.isEmpty(originalPath)) {
                localPlayer = new VideoPlayManager(videoView);
                // Playback starts one second later on the main thread. Local files use definition
                // -1, while startPlayback uses 0 for streams.
                MainThread.runOnMainThreadDelayed(() -> {
                    VideoPlayInfo playInfo = new VideoPlayInfo();
                    playInfo.definition = -1;
                    playInfo.name = fileItem.display;
                    localPlayer.setPlayInfo(playInfo);
                    localPlayer.playUrl(originalPath, 0);
                }, 1000);
                return;
            }
            // A non-null result means the transfer provider holds this file, so it plays from the
            // object-cache path built from the returned item's id, type, name and otag.
            ANObjectItem aNObjectItem = TransportProviderHolder.getInstance().getTransportProvider().findItemByTask(fileItem);
            if (aNObjectItem != null) {
                localPlayer = new VideoPlayManager(videoView);
                if (fileItem != null) {
                    playRecord.insert(fileItem);
                }
                final String cachePath = ObjectCache.getInstance().buildPath(aNObjectItem.docid, aNObjectItem.doctype, aNObjectItem.display, aNObjectItem.otag);
                MainThread.runOnMainThreadDelayed(() -> {
                    VideoPlayInfo playInfo = new VideoPlayInfo();
                    playInfo.definition = -1;
                    playInfo.name = fileItem.display;
                    localPlayer.setPlayInfo(playInfo);
                    localPlayer.playUrl(cachePath, 0);
                }, 1000);
            } else {
                // Neither local source applies, so the stream player is created with the document
                // name as its title, and the chain starts with the server time.
                streamPlayer = new VideoPlayerManager(videoView, activityContext);
                streamPlayer.setTitle(fileItem.docname);
                fetchServerTimeThenPlay(this.fileItem.docid);
            }
        }
    }

    /**
     * Starts the streaming chain; requestStreamUrl calls it again to run the sd round.
     */
    private void fetchServerTimeThenPlay(String docid) {
        fetchServerTime(new PlayTimeCallback(this, docid));
    }

    /**
     * Downloads the m3u8 playlist for docid into path. The scheme comes from the
     * https_support_old_ver preference (true by default), and the host and port from the stored
     * domain and efast port. The query adds tokenid, docid and reqhost, plus userid when user-id
     * authentication is supported. status names this round's quality, and callbackCode decides
     * whether an sd round follows.
     */
    void requestStreamUrl(String docid, String path, String status, int callbackCode) {
        String urlFormat = SharedPreference.getBoolean("https_support_old_ver", true) ?
                "https://%s:%s/v1/%s" : "http://%s:%s/v1/%s";
        String filePlayMethod = String.format(urlFormat, SharedPreference.getDomain(), SharedPreference.getEfast(), "file");
        String streamUrl =
                filePlayMethod + "?method=play"
                        + (PublicStaticMethod.supportUserIdAuthentication() ? "&userid=" + SharedPreference.getUserId() : "")
                        + "&tokenid=" + SharedPreference.getTokenId()
                        + "&docid=" + docid + "&reqhost=" + SharedPreference.getDomain() + "&usehttps=false";
        DownloadHelper.create().download(streamUrl, path, new DownloadHelper.DownloadCallback() {
            @Override
            public void onProgress(long max, long progress) {

            }

            @Override
            public void onComplete(@NonNull String target) {
                // Worked case: with sdstat 1, the od download stores odPlayUrl, sets playQuality
                // to sd and reruns the whole chain. M3u8UrlCallback then downloads sd with code 2,
                // and that completion stores sdPlayUrl and starts playback with both paths. Any
                // other code plays right after the od download.
                if ("od".equals(status)) {
                    odPlayUrl = path;
                    if (callbackCode == 1) {
                        playQuality = "sd";
                        fetchServerTimeThenPlay(fileItem.docid);
                    } else {
                        startPlayback();
                    }
                } else {
                    sdPlayUrl = path;
                    startPlayback();
                }
            }

            @Override
            public void onError(@NonNull Exception error) {
                // Only the failed quality's path is cleared; the other quality keeps its path. A
                // failed sd round still plays an od path that is there.
                if ("sd".equals(status)) {
                    sdPlayUrl = null;
                    if (odPlayUrl != null) {
                        startPlayback();
                        return;
                    }
                } else {
                    odPlayUrl = null;
                }
                // The error becomes an ApiException whose code selects the preview error message.
                ApiException exception = ApiException.handleException(error);
                if (exception.throwable != null) {
                    // FileNotFoundException is a subclass of IOException, so it must be tested
                    // first; otherwise it would fall into the name-length check.
                    if (exception.throwable instanceof FileNotFoundException) {
                        exception.errorCode = ErrorCodeConstants.FILE_PATH_TOO_LONG;
                    } else if (exception.throwable instanceof IOException) {
                        String message = exception.throwable.getMessage();
                        // Only an IOException whose message starts with this text counts as a
                        // name-length failure; other I/O errors keep the code that handleException
                        // gave.
                        if (message != null && message.startsWith("File name too long")) {
                            exception.errorCode = ErrorCodeConstants.FILE_NAME_TOO_LONG;
                        }
                    }
                }
                if (fileItem != null){
                    ShowErrorMsgUtils.showPreviewErrorMsg(exception.errorCode, fileItem.docname);
                }
            }
        });
    }

    /**
     * Asks the eacp port for host information, then hands docid and code on to callback. A
     * successful response always continues the chain, even when its body fails to parse as JSON;
     * only an ERROR status goes to onError.
     */
    private void resolveHttpsHost(String docid, int code, @NonNull Convert2CallBack<String, Integer> callback) {
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(new RedirectGetHostInfoBean(), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        if (result.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject obj = new JSONObject(result.data);
                                int https_port = obj.getInt("https_port");
                                callback.onSuccess(docid, code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onSuccess(docid, code);
                            }
                        } else if (result.status == Resource.Status.ERROR) {
                            callback.onError(result.exception);
                        }
                    }
                });
    }

    /**
     * Posts the play-info request to the efast port. Status 0 or 1 means the video is not
     * transcoded yet and only shows a toast. Status 2 moves on with the returned docid and sdstat.
     * Any other status, or a JSON error, ends the chain without calling callback.
     */
    void requestPlayUrl(String docid, String m3u8Url, String videoDefinition, @NonNull Convert2CallBack<String, Integer> callback) {
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEfast())
                .build()
                .postObject(new FilePlayInfoBean(docid, m3u8Url, videoDefinition), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        if (result.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject obj = new JSONObject(result.data);
                                int status = obj.getInt("status");
                                int sdstat = obj.getInt("sdstat");
                                // docid is optional in the response, while status and sdstat are
                                // required and throw when absent.
                                String file_docId = obj.optString("docid");
                                if (status == 0 || status == 1) {
                                    ToastUtils.showMessage(R.string.video_not_transcode);
                                } else if (status == 2) {
                                    resolveHttpsHost(file_docId, sdstat, callback);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (result.status == Resource.Status.ERROR) {
                            callback.onError(result.exception);
                        }
                    }
                });
    }

    /**
     * Reads the watermark settings for docId and turns them into SearchOption entries.
     * watermarkconfig arrives as a string holding JSON with text, user and date sections. Each
     * enabled section adds options: the user section adds two (user name and account from
     * preferences), and the date section uses format. Each layout falls back from the section's
     * own value to the config-wide one, then to SearchOption.defaultSort. A missing required key
     * throws and reaches callback.onError, as a failed request does.
     */
    void fetchWatermarks(final String docId, final String format, @NonNull Convert2CallBack<ArrayList<SearchOption>, Integer> callback) {
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEfast())
                .build()
                .postObject(new DirCheckWaterMarkBean(docId), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        if (result.status == Resource.Status.SUCCESS) {
                            try {
                                ArrayList<SearchOption> watermarks = new ArrayList<>();
                                JSONObject config = new JSONObject(result.data);
                                int watermarktype = config.getInt("watermarktype");
                                JSONObject content = new JSONObject(config.getString("watermarkconfig"));
                                JSONObject text = content.getJSONObject("text");
                                boolean textEnabled = text.getBoolean("enabled");
                                if (textEnabled) {
                                    SearchOption searchOption = new SearchOption(text.getString("content"),
                                            text.optInt("layout", content.optInt("layout", SearchOption.defaultSort)),
                                            text.getInt("transparency"), text.getString("color"),
                                            text.getInt("fontSize"), SearchOption.textType);
                                    watermarks.add(searchOption);
                                }
                                JSONObject user = content.getJSONObject("user");
                                boolean userEnabled = user.getBoolean("enabled");
                                if (userEnabled) {
                                    SearchOption searchUser = new SearchOption(SharedPreference.getString("username", ""),
                                            user.optInt("layout", content.optInt("layout", SearchOption.defaultSort)),
                                            user.getInt("transparency"), user.getString("color"),
                                            user.getInt("fontSize"), SearchOption.usernameType);
                                    watermarks.add(searchUser);
                                    SearchOption searchAccount = new SearchOption(SharedPreference.getString("account", ""),
                                            user.optInt("layout", content.optInt("layout", SearchOption.defaultSort)),
                                            user.getInt("transparency"), user.getString("color"),
                                            user.getInt("fontSize"), SearchOption.accountType);
                                    watermarks.add(searchAccount);
                                }
                                JSONObject date = content.getJSONObject("date");
                                boolean dateEnabled = date.getBoolean("enabled");
                                if (dateEnabled) {
                                    SearchOption searchTime = new SearchOption(format,
                                            date.optInt("layout", content.optInt("layout", SearchOption.defaultSort)),
                                            date.getInt("transparency"), date.getString("color"),
                                            date.getInt("fontSize"), SearchOption.timeType);
                                    watermarks.add(searchTime);
                                }
                                // watermarktype is passed along with the list, and
                                // WatermarkCallback decides from it whether to draw them.
                                callback.onSuccess(watermarks, watermarktype);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(ApiException.handleException(e));
                            }
                        } else if (result.status == Resource.Status.ERROR) {
                            callback.onError(result.exception);
                        }
                    }
                });
    }

    /**
     * Reads the server's "time" value from the eacp port and passes it on as a long. Parse errors
     * and failed requests both go to onError, which only shows a message.
     */
    private void fetchServerTime(@NonNull ConvertCallBack<Long> callback) {
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(new AuthServerTimeBean(), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        if (result.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject obj = new JSONObject(result.data);
                                long time = obj.getLong("time");
                                callback.onSuccess(time);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(ApiException.handleException(e));
                            }
                        } else if (result.status == Resource.Status.ERROR) {
                            callback.onError(result.exception);
                        }
                    }
                });
    }

}
