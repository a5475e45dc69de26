/*
 * Plays one video full screen, choosing its source when the screen is built: a local path passed
 * in for uploads, a downloaded copy found by DownloadManager, or a server transcode fetched
 * through FileClient. Local sources go to a SystemVideoPlayManager after a one-second delay. The
 * online source goes through requestTranscode, startTranscodedPlay and startPlayback, which fill
 * odPath and sdPath before handing them to a VitamioVideoPlayManager. At most one of uploadPlayer
 * and onlinePlayer is created, and the lifecycle methods resume or release whichever exists,
 * checking uploadPlayer first. An OrientationEventListener and the full-screen button share four
 * flags, so that a rotation the user chose is not undone by the sensor.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.content.Intent;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.video.bean.VideoPlayInfo;
import com.lanmeto.anyshare.player.VitamioVideoPlayManager;
import com.lanmeto.anyshare.player.SystemVideoPlayManager;
import com.lanmeto.anyshare.zfive.appwidght.videoplay.Five_CustomVideoView;
import com.lanmeto.anyshare.zfive.global.ErrorMessageHelper;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.CustomToast;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.PathUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 描述：自定义视频播放器，视频播放页面
 */

public class Five_VideoPlayActivity extends BaseActivity {

    /**
     * Assigned in createContentView; both player managers built in initView are constructed around
     * this view.
     */
    private Five_CustomVideoView videoView;
    private Five_ANObjectItem fileItem;
    private FileCacheManager fileCache;
    private HistoryDbHelper recentFileStore;
    /**
     * Created only when no local copy exists; it plays the transcoded streams.
     */
    private VitamioVideoPlayManager onlinePlayer;
    /**
     * Plays local files, either the upload path or a downloaded copy; when non-null it takes
     * precedence in onResume, onBackPressed and onDestroy.
     */
    private SystemVideoPlayManager uploadPlayer;
    private FileClient transcodeClient;

    /**
     * Re-read from the system auto-rotate setting on every sensor event; while it is off, sensor
     * events change nothing.
     */
    private boolean autoRotate = false;
    private OrientationEventListener orientationListener;
    private String originalPath;

    /**
     * Quality requested from getPlayInfo. It starts as od and switches to sd when the od answer
     * reports quality 1, so the second request asks for the standard stream.
     */
    private String transcodeType = "od";
    /**
     * Set only after playFile succeeds for that type and cleared when it fails; startPlayback
     * needs at least one of the two paths.
     */
    private String sdPath = null;
    private String odPath = null;
    /**
     * Intent extra; only the value upload, together with a non-empty originalPath, selects direct
     * local playback.
     */
    private String from;

    // 屏幕旋转：最后一次确定的横竖屏状态 true=横屏 false=竖屏
    private boolean isLandscape = false;
    // 屏幕旋转：标记用户是否点击了全屏按钮切换方向
    private boolean userToggled = false;
    // 屏幕旋转：标记用户切到竖屏时是不是从传感器转竖屏（用户点全屏按钮从横转竖屏时 portraitAllowed = false）
    // 如果 false 则说明是用户点全屏按钮从横屏转竖屏的，不能让传感器决定，否则必将再次切回横屏
    private boolean portraitAllowed = true;
    // 屏幕旋转：标记用户竖转横屏时是不是从传感器转横屏（用户点全屏按钮从竖屏转横屏时 skipRotationCheck = false）
    private boolean skipRotationCheck = true;


    /**
     * Hands the collected stream paths to the online player. The network check runs before the
     * empty-path check, so with no network the activity stays open without playing, while with a
     * network but no path it shows a message and closes.
     */
    private void startPlayback() {
        VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
        videoPlayInfo.standardUrl = sdPath;
        videoPlayInfo.HDUrl = odPath;
        // playState 0 is used for online playback; the local branches in initView use -1.
        videoPlayInfo.playState = 0;
        videoPlayInfo.name = fileItem.display;
        videoPlayInfo.timestamp = PathUtils.getPathKey(odPath);
        if (!DeviceUtils.isNetworkAvailable(activityContext)) {
            CustomToast.showToast(activityContext, ResourceUtil.getString(R.string.network_connect_failure, activityContext), 0);
            return;
        }
        if (sdPath == null && odPath == null) {
            ToastUtils2.showToastSafely(activityContext, R.string.video_play_uri_not_found);
            Five_VideoPlayActivity.this.finish();
            return;
        }
        // onlinePlayer is null only when initView took a local branch, in which case nothing is
        // played here. Example: odPath set and sdPath null plays odPath; both set still plays
        // odPath.
        if (onlinePlayer != null) {
            onlinePlayer.setVideoItem(videoPlayInfo);
            onlinePlayer.play(odPath != null ? odPath : sdPath, 0L);
        }
    }

    // 屏幕旋转：监听系统设置判断是否锁定了横竖屏
    private final void initOrientationListener() {
        // Angles are in degrees. 0 to 30 and 330 and above count as portrait, and 230 to 310 as
        // landscape. Any other reading, including -1 for an unknown angle, is ignored, so small
        // tilts do not flip the screen.
        orientationListener = new OrientationEventListener(Five_VideoPlayActivity.this) {
            @Override
            public void onOrientationChanged(int orientation) {
                //如果打开自动旋转，位于 1 为开启，0 为关闭。
                autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
                if (!autoRotate) return;  // 如果没有打开自动旋转
                boolean screenIsPortrait = orientation >= 0 && orientation <= 30 || orientation >= 330;  // 如果orientation在这个范围内，则为竖屏
                if (screenIsPortrait) {
                    // After a button press the sensor only confirms the chosen state and requests
                    // no orientation itself. Example: the user taps full screen in portrait,
                    // leaving isLandscape true and skipRotationCheck false; while the phone is
                    // still held at 0 degrees this branch returns and landscape stays.
                    if (userToggled) {
                        if (isLandscape && !skipRotationCheck) {  // 用户点击全屏按钮切到横屏后，忽略传感器的竖屏方向
                            return;
                        } else {
                            // Here the toggled state is portrait, or the landscape check was
                            // already cleared, so the lock is released without requesting a new
                            // orientation.
                            portraitAllowed = true;
                        }
                        userToggled = false;
                        isLandscape = false;
                    } else if (isLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        videoView.setFullScreenIcon(false);
                        isLandscape = false;
                        userToggled = false;
                    }
                } else if (orientation >= 230 && orientation <= 310) {  // 横屏判断
                    // Example: the user taps to leave landscape, which sets portraitAllowed false;
                    // while the phone still reads about 270 degrees this returns, and only after
                    // it has been upright does a landscape reading take effect again.
                    if (userToggled) {
                        if (!isLandscape && !portraitAllowed) {  // 用户点击全屏按钮切到竖屏后，忽略传感器的横屏方向
                            return;
                        }
                        // After a tap to landscape, this runs once the phone is turned sideways:
                        // skipRotationCheck goes back to true and the toggle is cleared, with no
                        // new orientation requested.
                        skipRotationCheck = true;
                        userToggled = false;
                        isLandscape = true;
                    } else if (!isLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        videoView.setFullScreenIcon(true);
                        isLandscape = true;
                        userToggled = false;
                    }
                }
            }
        };
        // Events arrive only once the listener is enabled; onDestroy disables it again.
        orientationListener.enable();

    }

    /**
     * Releases whichever player exists before finishing; local playback never creates
     * onlinePlayer, so uploadPlayer is checked first.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 存在本地播放器时释放本地播放器，否则释放在线播放器
        if (uploadPlayer != null)
            uploadPlayer.release();
        else
            onlinePlayer.release();
        finish();
        overridePreviousTransition();
    }

    @Override
    public void onDestroy() {
        // Clearing fileItem makes the delayed play runnables from initView return early if the
        // activity is destroyed within their one-second delay. fileCache is cleared as well, and
        // the transcode callback recreates it when it is null.
        fileItem = null;
        fileCache = null;
        if (uploadPlayer != null)
            uploadPlayer.release();
        else
            onlinePlayer.release();
        // Stops the sensor callbacks registered in initOrientationListener.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Resume is deferred by 100 ms and goes to uploadPlayer when present, else to
        // onlinePlayer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uploadPlayer != null) {
                    uploadPlayer.resume();
                } else {
                    onlinePlayer.resume();
                }
            }
        }, 100L);
        super.onResume();
    }

    @Override
    public void initView() {
        recentFileStore = new HistoryDbHelper(activityContext);
        fileCache = new FileCacheManager(activityContext);
        // Reads the file, from and originalPath extras written by the list fragment's openFile and
        // launchWithExtras, then picks the playback source.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            fileItem = (Five_ANObjectItem) data.getSerializable("file");
            from = data.getString("from");
            originalPath = data.getString("originalPath");

            // Example: from is upload and originalPath is a local path, so that path plays
            // directly; a missing from or an empty originalPath falls through to the download and
            // transcode lookup.
            if (!TextUtils.isEmpty(from) && "upload".equals(from) && !TextUtils.isEmpty(originalPath)) {
                // 上传文件的视频直接播放传入的本地地址
                uploadPlayer = new SystemVideoPlayManager(videoView, activityContext);
                // Playback starts one second later, and the runnable returns without playing if
                // onDestroy has cleared fileItem in the meantime.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (fileItem == null)
                            return;
                        VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
                        videoPlayInfo.playState = -1;
                        videoPlayInfo.name = fileItem.display;
                        uploadPlayer.setVideoItem(videoPlayInfo);
                        uploadPlayer.play(originalPath, 0);
                    }
                }, 1000);
            } else {
                // 获取转码播放信息
                transcodeClient = new FileClient(activityContext, AppPreferences.getUserId(activityContext),
                        AppPreferences.getTokenId(activityContext), AppPreferences.getDomain(activityContext),
                        AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, activityContext)
                );
                Five_ANObjectItem item = DownloadManager.getInstance().findItem(fileItem);
                // A downloaded copy plays from its cache path and is recorded in history at once;
                // the online path records history only when the transcode answer arrives.
                if (item != null) {  // 已下载到本地则直接播放本地文件
                    uploadPlayer = new SystemVideoPlayManager(videoView, activityContext);
                    if (fileItem != null)
                        recentFileStore.insertItem(fileItem);
                    if (fileCache == null)
                        fileCache = new FileCacheManager(activityContext);
                    // Computed now so that the delayed runnable captures the path.
                    String docPath = fileCache.getAbsoluteDocumentPath(item);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (fileItem == null)
                                return;
                            VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
                            videoPlayInfo.playState = -1;
                            videoPlayInfo.name = fileItem.display;
                            uploadPlayer.setVideoItem(videoPlayInfo);
                            uploadPlayer.play(docPath, 0);
                        }
                    }, 1000);
                } else {  // 否则进行默认流程
                    onlinePlayer = new VitamioVideoPlayManager(videoView, activityContext);
                    onlinePlayer.setTitle(fileItem.docname);
                    // Starts the transcode chain with transcodeType still od.
                    requestTranscode(fileItem.docid);
                }
            }

        }
    }

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.zfive_activity_videoplay, null);
        videoView = (Five_CustomVideoView) view.findViewById(R.id.custom_videoView);

        //设置播放器全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 播放的过程中屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 屏幕旋转：监听系统设置判断是否锁定了横竖屏
        initOrientationListener();

        videoView.setFullScreenClickListener(new Five_CustomVideoView.FullScreenClickListener() {
            @Override
            public void onFullScreenClick() {
                // 屏幕旋转：用户点击全屏按钮改变横屏状态
                userToggled = true;
                if (!isLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    videoView.setFullScreenIcon(true);
                    isLandscape = true;
                    skipRotationCheck = false;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoView.setFullScreenIcon(false);
                    isLandscape = false;
                    portraitAllowed = false;
                }
            }
        });
        return view;
    }

    /**
     * 请求转码播放信息
     */
    private void requestTranscode(final String docid) {
        // When the check fails, no request is sent and no player is started.
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            transcodeClient.getPlayInfo(docid, null, transcodeType, new FileClient.PlayInfoCallback() {
                @Override
                public void onRedirect(String path, String type, int quality, String message) {
                    // The path argument is parsed as JSON whose docid names the transcoded
                    // document, and that document's m3u8 file in the cache becomes the playFile
                    // target. An od answer keeps its own quality, but any other type is forced to
                    // sd with quality 2, so only od with quality 1 triggers the follow-up sd
                    // request.
                    if (fileItem != null)
                        recentFileStore.insertItem(fileItem);
                    JSONObject jsonObject;
                    try {
                        if (fileItem != null && fileItem.docid != null) {
                            jsonObject = new JSONObject(path);
                            String mDocid = jsonObject.getString("docid");
                            if (fileCache == null) {
                                fileCache = new FileCacheManager(activityContext);
                            }
                            File file = fileCache.getM3u8File(fileItem, mDocid);
                            String absolutePath = file.getAbsolutePath();
                            if ("od".equals(type)) {
                                startTranscodedPlay(mDocid, absolutePath, type, quality);
                            } else {
                                startTranscodedPlay(mDocid, absolutePath, "sd", 2);
                            }
                        } else {
                            ToastUtils2.showToastSafely(activityContext, R.string.video_not_transcode);
                        }
                    } catch (JSONException e) {
                        // A non-JSON path or a missing docid field ends here, with the same
                        // message as a missing fileItem.
                        ToastUtils2.showToastSafely(activityContext, R.string.video_not_transcode);
                    }

                }

                @Override
                public void onFailure(Exception failure, FileInfo returnMsg) {


                    // Without a FileInfo, kind 1000 is passed to the error helper.
                    int kind = (returnMsg != null) ? returnMsg.kind : 1000;

                    if (fileItem != null) {
                        ErrorMessageHelper.showError(activityContext, kind, fileItem.docname);
                    }
                }

                @Override
                public void onStatus(boolean openPermission, boolean enableWatermark) {
                    // Any status callback is shown as not transcoded; the permission and watermark
                    // flags are not read here.
                    ToastUtils2.showToastSafely(activityContext, R.string.video_not_transcode);
                }
            });
        }
    }

    private void startTranscodedPlay(String docid, final String path, final String type, final int quality) {
        transcodeClient.playFile(docid, path, new FileClient.PlayListener() {
            @Override
            public void onPlaySuccess() {
                // Example: an od answer with quality 1 stores odPath, switches transcodeType to sd
                // and requests again. The sd answer then stores sdPath, and startPlayback plays
                // odPath because it is preferred. An od answer with any other quality plays at
                // once.
                if ("od".equals(type)) {
                    odPath = path;
                    if (quality == 1) {
                        transcodeType = "sd";
                        requestTranscode(fileItem.docid);
                    } else {
                        startPlayback();
                    }
                } else {
                    sdPath = path;
                    startPlayback();
                }
            }

            @Override
            public void onPlayFailure() {
                // A failure clears the path for its type. A failed "sd" step still plays an
                // available od path; otherwise no playback or message follows.
                if ("sd".equals(type)) {
                    sdPath = null;
                    if (odPath != null)
                        startPlayback();
                } else {
                    odPath = null;
                }
            }
        });
    }

}
