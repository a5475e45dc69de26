/*
 * Plays one audio file named by the launching intent and drives a record-player style UI around
 * it. initView reads the file item and picks a source. An uploaded file's original path or a copy
 * DownloadManager knows goes to the local MediaPlayerController. Anything else goes through
 * loadPlayback, which fetches play info, writes a playlist file into the cache and opens it in the
 * Vitamio controller. Both players report to the shared playbackListener, which sets the play
 * button's tag and the record and pointer animations; a tap reads that tag to decide between pause
 * and play. A connectivity receiver retries remote playback when a network returns, and onDestroy
 * releases players, receiver and animators.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.player.MediaPlayerController;
import com.lanmeto.anyshare.player.PlaybackControl;
import com.lanmeto.anyshare.player.VitamioPlayerController;
import com.lanmeto.anyshare.zfive.appwidght.Five_PlayerControlView;
import com.lanmeto.anyshare.zfive.global.ErrorMessageHelper;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *描述：Audio详情播放器
 */
public class Five_AudioPlayActivity extends BaseActivity {
    @BindView(R.id.iv_backgrounp)
    public ImageView iv_backgrounp;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.iv_record)
    public ImageView iv_record;
    @BindView(R.id.iv_pointer)
    public ImageView iv_pointer;
    @BindView(R.id.iv_play_control)
    public ImageView iv_play_control;
    @BindView(R.id.pcl_progressbar)
    public Five_PlayerControlView pcl_progressbar;
    /**
     * Built lazily on the first play-button tap and reused afterwards; onDestroy cancels and
     * clears it.
     */
    private AnimatorSet playPulseAnimator;
    private ObjectAnimator recordSpinAnimator;
    /**
     * Swing the pointer between 0 and 30 degrees; both are created in initAnimations, which
     * initView runs before any player is opened.
     */
    private RotateAnimation pointerRotateIn, pointerRotateOut;
    private Boolean pointerOnRecord = false;// 播放器唱片旋转控制
    private Five_ANObjectItem fileItem;
    private FileClient downloader;
    private FileCacheManager fileCache;
    /**
     * initView creates at most one of remotePlayer and localPlayer, depending on the source
     * branch, so every player call below checks both for null.
     */
    private VitamioPlayerController remotePlayer;
    private MediaPlayerController localPlayer;
    private String fromSource, originalPath;
    private HistoryDbHelper historyHelper;

    /**
     * isCompleted switches a remote play tap between start() and reopening the playlist;
     * isUserPaused keeps the connectivity receiver from restarting audio the user paused.
     */
    private boolean isCompleted = false;
    private boolean isUserPaused = false;
    /**
     * Set true only when initView takes the remote branch; the connectivity receiver acts only
     * while it is true.
     */
    private Boolean isRemotePlayback = false;
    /**
     * Path of the playlist file, set once playFile succeeds; it is reused to replay after
     * completion and to reopen after a reconnect without a new request.
     */
    private String localFilePath;

    private void initAnimations() {
        // The pivot sits at half the view's width and at its top edge, so the pointer turns around
        // its top center; setFillAfter holds the end angle after the 500 ms swing instead of
        // snapping back.
        pointerRotateIn = new RotateAnimation(0, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        pointerRotateIn.setDuration(500);
        pointerRotateIn.setInterpolator(new LinearInterpolator());
        pointerRotateIn.setFillAfter(true);
        pointerRotateOut = new RotateAnimation(30, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        pointerRotateOut.setDuration(500);
        pointerRotateOut.setInterpolator(new LinearInterpolator());
        pointerRotateOut.setFillAfter(true);

        // One full turn every 9000 ms at constant speed, restarted endlessly;
        // updatePointerAnimation pauses, resumes or restarts it.
        recordSpinAnimator = ObjectAnimator.ofFloat(iv_record, "rotation", 0, 360);
        recordSpinAnimator.setDuration(9000);
        recordSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        recordSpinAnimator.setInterpolator(new LinearInterpolator());
        recordSpinAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in initView and unregistered in onDestroy; the connectivity action is sticky,
        // so the receiver gets the current state right after registering.
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, ResourceUtil.getColor(R.color.transparent, activityContext));

        StatusBarHelper.setLightStatusBar(this);//黑字
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_audioplay, null);
    }

    @Override
    public void initView() {
        historyHelper = new HistoryDbHelper(activityContext);
        fileCache = new FileCacheManager(activityContext);
        initAnimations();// 初始化动画
        registerConnectivityReceiver();
        // onClickView casts the play button's tag to Boolean, so the tag is set to false here
        // before any tap can arrive.
        updatePlayButton(false);
        Glide.with(this).load(R.drawable.music_bg_colour).into(iv_backgrounp);

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            // Reads extras "file", "from" and "originalPath"; only "file" must be present, since
            // its display name is read at once.
            fileItem = (Five_ANObjectItem) bundle.getSerializable("file");
            fromSource = bundle.getString("from");
            originalPath = bundle.getString("originalPath");
            tv_title.setText(fileItem.display);
            downloader = new FileClient(activityContext, AppPreferences.getUserId
                    (activityContext), AppPreferences.getTokenId(activityContext),
                    AppPreferences.getDomain(activityContext), AppPreferences
                    .getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, activityContext));
            // 来自文件上传界面
            if (!TextUtils.isEmpty(fromSource) && "upload".equals(fromSource) && !TextUtils.isEmpty(originalPath)) {
                // A file from the upload screen plays straight from its original local path, with
                // no history entry.
                localPlayer = new MediaPlayerController(pcl_progressbar, activityContext);

                localPlayer.setListener(playbackListener);
                localPlayer.open(originalPath);
            } else {
                // When DownloadManager returns a matching item, the local player opens the path
                // FileCacheManager derives for it and the item is added to history.
                Five_ANObjectItem file = DownloadManager.getInstance().findItem(fileItem);
                if (null != file) {
                    localPlayer = new MediaPlayerController(pcl_progressbar, activityContext);
                    if (null != fileItem) {
                        historyHelper.insertItem(fileItem);
                    }
                    isRemotePlayback = false;
                    if ((fileCache == null)) {
                        fileCache = new FileCacheManager(activityContext);
                    }
                    String localPath = fileCache.getAbsoluteDocumentPath(file);

                    localPlayer.setListener(playbackListener);
                    localPlayer.open(localPath);
                } else {

                    // In the remote branch the controller is created first and opened later, from
                    // loadPlayback's playFile success callback.
                    remotePlayer = new VitamioPlayerController(pcl_progressbar, activityContext);
                    isRemotePlayback = true;
                    loadPlayback(fileItem.docid);
                    remotePlayer.setListener(playbackListener);
                }
            }
        }
    }

    private String buildPlayUrl(String docId) {
        String result = String.format("%s://%s:%s/v1/file?method=play&userid=%s&tokenid=%s&docid=%s&reqhost=%s",
                AppPreferences.getBooleanValue("https_support_old_ver", true, activityContext) ? "https" : "http",
                AppPreferences.getDomain(activityContext),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, activityContext),
                AppPreferences.getUserId(activityContext),
                AppPreferences.getTokenId(activityContext),
                docId,
                AppPreferences.getDomain(activityContext));
        return result;
    }

    private void loadPlayback(final String docId) {
        // With no network nothing is requested; the connectivity receiver calls this again once a
        // network is available and no playlist path is known yet.
        if (NetworkUtils2.isNetworkAvailable(activityContext)) {
            downloader.getPlayInfo(docId, null, null, new FileClient.PlayInfoCallback() {
                @Override
                public void onStatus(boolean isTranscoded, boolean isExist) {
                    // Shows the not-transcoded message whatever isTranscoded and isExist report.
                    ToastUtils2.showToastSafely(activityContext, R.string.audio_not_transcode);
                }

                @Override
                public void onRedirect(String responseContent, String playUrl, int totalSize, String sha1) {
                    // onDestroy clears fileItem, so a reply that arrives after the activity is
                    // gone stops here.
                    if (fileItem == null) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(responseContent);
                        final String path;
                        // The doc id used for the cache file and playFile comes from the response
                        // JSON, not from the docId argument, which this local variable shadows.
                        String docId = object.getString("docid");
                        if (fileCache == null) {
                            fileCache = new FileCacheManager(activityContext);
                        }
                        // The playlist is written to the cache file FileCacheManager picks for
                        // this item and doc id, and that path is what the Vitamio controller
                        // opens.
                        path = fileCache.getM3u8File(fileItem, docId).getAbsolutePath();

                        downloader.playFile(docId, path, new FileClient.PlayListener() {
                            @Override
                            public void onPlaySuccess() {
                                localFilePath = path;
                                remotePlayer.open(localFilePath);
                            }

                            @Override
                            public void onPlayFailure() {
                                // On failure an earlier good path is reused if one exists; with
                                // none, nothing is opened and no message is shown.
                                if (localFilePath != null) {
                                    remotePlayer.open(localFilePath);
                                }
                            }
                        });
                        // History is recorded as soon as the play request is issued, before its
                        // outcome is known.
                        if (null != fileItem) {
                            historyHelper.insertItem(fileItem);
                        }
                    } catch (JSONException e) {
                        // 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(activityContext, "播放失败，稍后重试", 0).show();
                    }
                }

                @Override
                public void onFailure(Exception e, FileInfo fileInfo) {
                    // Falls back to error code 1000 when no FileInfo comes with the failure.
                    int errorCode = null != fileInfo ? fileInfo.kind : 1000;
                    if (null != fileItem) {
                        ErrorMessageHelper.showError(activityContext, errorCode, fileItem.docname);
                    }
                }
            });
        }
    }

    /**
     * Shared by both controllers; each callback passes the new state to updatePlayButton, so the
     * button's tag follows the last reported player state.
     */
    private PlaybackControl playbackListener = new PlaybackControl() {
        @Override
        public void onStarted() {
            isUserPaused = false;
            updatePlayButton(true);
            // reset false resumes the record from its paused angle rather than restarting it from
            // zero.
            updatePointerAnimation(false, false);
        }

        @Override
        public void onPaused() {
            isUserPaused = true;
            updatePlayButton(false);
            updatePointerAnimation(false, true);
        }

        @Override
        public void onCompleted() {
            // With isCompleted set, the next play tap reopens the remote source instead of calling
            // start().
            isCompleted = true;
            updatePlayButton(false);
            updatePointerAnimation(false, true);
        }

        @Override
        public void onPrepared() {
            // Cleared here, so a later play tap on the remote player uses start().
            isCompleted = false;
            updatePlayButton(true);
            // reset true restarts the spin from zero for a freshly opened source and swings the
            // pointer onto the record.
            updatePointerAnimation(true, false);
        }

        @Override
        public void onError(int errorCode) {
            // Any error leaves the button in the play state and lifts the pointer, so the next tap
            // tries to start again.
            updatePlayButton(false);
            updatePointerAnimation(false, true);
            ErrorMessageHelper.showError(activityContext, errorCode, fileItem.docname);
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reopens only remote playback that is neither playing nor paused by the user, and only
            // once a network is available.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) activityContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable() && remotePlayer != null) {
                    if (!remotePlayer.isPlaying() && isRemotePlayback && !isUserPaused) {
                        if (localFilePath != null) {
                            remotePlayer.open(localFilePath);
                        } else if (!isInitialStickyBroadcast()) {
                            loadPlayback(fileItem.docid);
                        }
                    }
                }
            }
        }
    };

    /**
     * 更新播放按键的背景
     */
    public void updatePlayButton(boolean isPlaying) {
        // The tag records whether playback is running; onClickView passes it to animatePlayControl
        // as the pause flag, so a tap while playing pauses and a tap while stopped plays.
        iv_play_control.setTag(isPlaying);
        if (isPlaying) {
            iv_play_control.setImageResource(R.drawable.music_stop);
        } else {
            iv_play_control.setImageResource(R.drawable.music_start);
        }
    }

    /**
     * 动画播放
     */
    public void animatePlayControl(final boolean pause) {
        float step0 = 1.0f;
        float step1 = 0.9f;
        float step2 = 1.1f;
        float step3 = 1.0f;
        // Scale keyframes run 1.0, 0.9, 1.0, 1.1, 1.0 on both axes over 500 ms, a shrink-then-grow
        // pulse; the player action waits until the pulse ends.
        float[] pulseParams = new float[5];
        pulseParams[0] = step0;// step0
        pulseParams[1] = step1;// step1
        pulseParams[2] = step3;
        pulseParams[3] = step2;// step2
        pulseParams[4] = step3;// step3
        if (playPulseAnimator == null) {
            playPulseAnimator = new AnimatorSet();
            playPulseAnimator.playTogether(ObjectAnimator.ofFloat(iv_play_control, "scaleX", pulseParams),
                    ObjectAnimator.ofFloat(iv_play_control, "scaleY", pulseParams));
            playPulseAnimator.setDuration(500);
        }
        playPulseAnimator.start();
        // 只保留本次点击的监听，避免重复触发
        playPulseAnimator.removeAllListeners();
        playPulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pause and play are applied only in onAnimationEnd, so the player reacts after
                // the 500 ms pulse rather than at the tap.
                if (remotePlayer != null || localPlayer != null) {
                    if (pause) {
                        if (remotePlayer != null) {
                            remotePlayer.pause();
                        }
                        if (localPlayer != null) {
                            localPlayer.pause();
                        }
                    } else {
                        if (remotePlayer != null) {
                            // After completion the remote player reopens localFilePath rather than
                            // resuming.
                            if (isCompleted) {
                                remotePlayer.open(localFilePath);
                            } else {
                                remotePlayer.start();
                            }
                        }
                        if (localPlayer != null) {
                            localPlayer.start();
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * 更新唱片旋转和指针动画
     */
    @SuppressLint("NewApi")
    private void updatePointerAnimation(boolean reset, boolean pause) {
        // Worked order: onPrepared calls this with reset true, so the spin starts at 0 degrees and
        // the pointer swings in. onPaused then pauses the spin (before KitKat it is cancelled,
        // holding the current angle) and swings the pointer out. onStarted resumes from the held
        // angle, though before KitKat start() restarts it from 0.
        if (pause) {
            if (recordSpinAnimator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    recordSpinAnimator.pause();
                } else {
                    recordSpinAnimator.cancel();
                }
            }
            // pointerOnRecord guards both swings, so repeated pause or start callbacks do not
            // replay the pointer animation.
            if (pointerOnRecord) {
                iv_pointer.clearAnimation();
                iv_pointer.startAnimation(pointerRotateOut);
            }
        } else {
            if (reset) {
                recordSpinAnimator.start();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                recordSpinAnimator.resume();
            } else {
                recordSpinAnimator.start();
            }
            if (!pointerOnRecord) {
                iv_pointer.clearAnimation();
                iv_pointer.startAnimation(pointerRotateIn);
            }
        }
        // Stored after the swing so the next call knows where the pointer rests.
        pointerOnRecord = !pause;
    }

    @OnClick({R.id.iv_play_control, R.id.ll_back})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.iv_play_control:
                animatePlayControl((Boolean) v.getTag());
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Players are paused after the superclass handling and before finish; releasing them is
        // left to onDestroy.
        if (remotePlayer != null) {
            remotePlayer.pause();
        }
        if (localPlayer != null) {
            localPlayer.pause();
        }
        finish();
        overridePreviousTransition();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no connectivity broadcast can reopen a player while it is being
        // released.
        unregisterConnectivityReceiver();
        fileItem = null;
        fileCache = null;
        // Each controller is paused before release, and release happens only here.
        if (remotePlayer != null) {
            remotePlayer.pause();
            remotePlayer.release();
        }
        if (localPlayer != null) {
            localPlayer.pause();
            localPlayer.release();
        }
        // Animations are cancelled and cleared so none keeps running against the views of a
        // destroyed activity.
        if (pointerRotateOut != null) {
            pointerRotateOut.cancel();
            pointerRotateOut = null;
        }
        if (pointerRotateIn != null) {
            pointerRotateIn.cancel();
            pointerRotateIn = null;
        }
        if (recordSpinAnimator != null) {
            recordSpinAnimator.cancel();
            recordSpinAnimator = null;
        }
        if (playPulseAnimator != null) {
            playPulseAnimator.cancel();
            playPulseAnimator = null;
        }
        super.onDestroy();
    }
}
