/*
 * Plays one audio file, either from a local path or from an HLS playlist downloaded from the
 * server, and animates a turntable (a spinning record and a swinging pointer) to match the
 * playback state. initView picks the source. An upload's original path, or a transferred copy
 * found by the transport provider, goes to the SystemPlayer. Otherwise the VitamioPlayer waits on
 * a request chain: fetchPlayInfo, then fetchHostInfo, then loadPlayInfo's callback, then
 * playFromUrl, which downloads the .m3u8 into the preview cache and prepares it. One
 * PlaybackListener keeps the play button and updateRotation in step with both players. A
 * connectivity receiver retries online playback after a reconnect, and onDestroy releases the
 * players and cancels every animation.
 */
package com.lanmeto.anyshare.preview.ui;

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
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.appwidght.PlayerControlView;
import com.lanmeto.anyshare.global.requestbean.FilePlayInfoBean;
import com.lanmeto.anyshare.global.requestbean.RedirectGetHostInfoBean;
import com.lanmeto.anyshare.preview.PlaybackListener;
import com.lanmeto.anyshare.preview.SystemPlayer;
import com.lanmeto.anyshare.preview.VitamioPlayer;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.http.DownloadHelper;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.global.Config;
import com.lanmeto.libcommon.global.ShowErrorMsgUtils;
import com.lanmeto.libcommon.global.interf.Convert2CallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache.PreviewCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.transport.TransportProviderHolder;


import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/file/AudioPlayActivity")
public class AudioPlayActivity extends BaseActivity {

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
    /**
     * Passed to whichever player initView creates, so the player can drive the progress bar.
     */
    @BindView(R.id.pcl_progressbar)
    public PlayerControlView pcl_progressbar;

    /**
     * True only when the file is played from a downloaded playlist; the network receiver checks it
     * so a reconnect never touches a local session.
     */
    private Boolean isOnline = false;
    private String fromSource;
    private String originalPath;
    private CommonHistoryStore playRecorder;
    private ANObjectItem fileItem;
    private RotateAnimation pointerRotateForward;
    private RotateAnimation pointerRotateBack;
    private ObjectAnimator recordSpin;
    /**
     * Whether the pointer currently rests at its 30-degree on-record angle, so updateRotation
     * swings it only when this state actually flips.
     */
    private Boolean pointerOn = false;
    private VitamioPlayer  onlinePlayer;
    private SystemPlayer localPlayer;
    /**
     * Local file path of the downloaded .m3u8 playlist, not a network URL; set in the download's
     * onComplete and reset to null on download error.
     */
    private String playUrl;
    /**
     * Set when playback completes, so the next play click re-prepares the playlist from the start
     * instead of calling play on a finished player; cleared once the player reports prepared.
     */
    private boolean resumeFromUrl = false;
    /**
     * Blocks the network receiver from restarting playback that was paused; set by the player's
     * pause callback and cleared by its start callback.
     */
    private boolean userPaused = false;
    private AnimatorSet animatorSet;

    /**
     * onPrepared passes fromUrl=true so the record spin restarts from 0 degrees, while onStart
     * resumes it from its paused angle; every callback also resets the button tag that onClickView
     * reads.
     */
    private PlaybackListener playerListener = new PlaybackListener() {
        @Override
        public void onStart() {
            userPaused = false;
            setPlayButtonState(true);
            updateRotation(false, false);
        }

        @Override
        public void onPause() {
            userPaused = true;
            setPlayButtonState(false);
            updateRotation(false, true);
        }

        @Override
        public void onPrepared() {
            resumeFromUrl = false;
            setPlayButtonState(true);
            updateRotation(true, false);
        }

        @Override
        public void onCompletion() {
            resumeFromUrl = true;
            setPlayButtonState(false);
            updateRotation(false, true);
        }

        @Override
        public void onError(int errorCode) {
            setPlayButtonState(false);
            updateRotation(false, true);
            ShowErrorMsgUtils.showPreviewErrorMsg(errorCode, fileItem.docname);
        }
    };
    /**
     * The pointer pivots at the middle of its top edge (0.5, 0.0 relative to itself) and turns 0
     * to 30 degrees in 500 ms, and setFillAfter holds it at the end angle. The record turns 360
     * degrees every 9 s, repeating without end (-1), with RESTART and a linear interpolator, so
     * there is no easing at the seam.
     */
    private void initAnimations() {
        pointerRotateForward = new RotateAnimation(0.0f, 30.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        pointerRotateForward.setDuration(500);
        pointerRotateForward.setInterpolator(new LinearInterpolator());
        pointerRotateForward.setFillAfter(true);
        pointerRotateBack = new RotateAnimation(30.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        pointerRotateBack.setDuration(500);
        pointerRotateBack.setInterpolator(new LinearInterpolator());
        pointerRotateBack.setFillAfter(true);
        // Needs iv_record to be bound already, which is why initView calls this rather than a
        // field initializer.
        recordSpin = ObjectAnimator.ofFloat(iv_record,"rotation",0.0F,360.0F);
        recordSpin.setDuration(9*1000);
        recordSpin.setRepeatCount(-1);
        recordSpin.setInterpolator(new LinearInterpolator());
        recordSpin.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_audioplay, null);
    }

    @Override
    public void initView() {
        // Animations must exist before any player callback reaches updateRotation, and
        // setPlayButtonState(false) gives the button a Boolean tag so the cast in onClickView has
        // a value before any player callback.
        playRecorder = new CommonHistoryStore();
        initAnimations();
        registerNetworkReceiver();
        setPlayButtonState(false);

        Glide.with(this).load(R.drawable.music_bg_colour).into(iv_backgrounp);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            fileItem = (ANObjectItem) bundle.getSerializable("file");
            fromSource = bundle.getString("from");
            originalPath = bundle.getString("originalPath");

            tv_title.setText(fileItem.display);

            // An upload that still has its original file plays from that path directly; it returns
            // before the transport lookup and records no history entry.
            if(!TextUtils.isEmpty(fromSource) && "upload".equals(fromSource)&&!TextUtils.isEmpty(originalPath)){
                localPlayer = new SystemPlayer(pcl_progressbar, activityContext);
                localPlayer.setCallback(playerListener);
                localPlayer.prepare(originalPath);
                return;
            }
            // Otherwise look for a copy already transferred to the device; its cache path is built
            // from its docid, doctype, display and otag.
            ANObjectItem local = TransportProviderHolder.getInstance().getTransportProvider().findItemByTask(fileItem);
            if (local != null) {
                localPlayer = new SystemPlayer(pcl_progressbar, activityContext);
                if(fileItem != null){
                    playRecorder.insert(fileItem);
                }
                isOnline = false;
                String localPath = ObjectCache.getInstance().buildPath(local.docid, local.doctype, local.display, local.otag);
                localPlayer.setCallback(playerListener);
                localPlayer.prepare(localPath);
            } else {
                // No local copy: playback waits for the asynchronous play-info chain, which ends
                // in playFromUrl preparing the downloaded playlist.
                onlinePlayer = new VitamioPlayer(pcl_progressbar, activityContext);
                isOnline = true;
                loadPlayInfo(fileItem.docid);
                onlinePlayer.setCallback(playerListener);
            }
        }
    }

    /**
     * Registered in initView and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity.
     */
    private void registerNetworkReceiver() {
        IntentFilter i = new IntentFilter();
        i.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, i);
    }

    /**
     * Reconnecting restarts an online player that is neither playing nor paused by the user. playUrl
     * is set only after the playlist download completes and is cleared on download error; while
     * it is null the play info is requested again.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isAvailable()) {
                    // Restarts only an online session that is idle and was not paused by the user;
                    // local playback does not depend on the network.
                    if (onlinePlayer != null && !onlinePlayer.isPlaying() && isOnline && !userPaused) {
                        if (playUrl != null) {
                            onlinePlayer.prepare(playUrl);
                        } else if (!isInitialStickyBroadcast()) {
                            loadPlayInfo(fileItem.docid);
                        }
                    }
                }
            }
        }
    };

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
    }

    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, ValuesUtil.getColor(R.color.transparent));
        StatusBarHelper.setLightStatusBar(this);
    }

    /**
     * The tag records the playing state for onClickView: true shows the stop icon and makes the
     * next click pause.
     */
    public void setPlayButtonState(boolean playingTag) {
        iv_play_control.setTag(playingTag);
        if (playingTag) {
            iv_play_control.setImageResource(R.drawable.music_stop);
        } else {
            iv_play_control.setImageResource(R.drawable.music_start);
        }
    }

    /**
     * pauseStatus is the button tag at click time, so true means the player was playing and should
     * pause. The scale keyframes 1.0, 0.9, 1.0, 1.1, 1.0 span 500 ms, about 125 ms each. The
     * player is only told to pause or play in onAnimationEnd, so the change lands about 500 ms
     * after the click.
     */
    public void animatePlayControl(final boolean pauseStatus) {
        float[] scales = {1.0f, 0.9f, 1.0f, 1.1f, 1.0f};
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            ObjectAnimator viewX = ObjectAnimator.ofFloat(iv_play_control, "scaleX", scales);
            ObjectAnimator viewY = ObjectAnimator.ofFloat(iv_play_control, "scaleY", scales);
            animatorSet.playTogether(viewX, viewY);
            animatorSet.setDuration(500);
        }
        animatorSet.start();
        // only the listener of the latest click may act when the animation ends
        animatorSet.removeAllListeners();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (onlinePlayer != null || localPlayer != null) {
                    if (pauseStatus) {
                        if (onlinePlayer != null) {
                            onlinePlayer.pause();
                        }
                        if (localPlayer != null){
                            localPlayer.pause();
                        }
                    } else {

                        if (onlinePlayer != null){
                            // After completion the player is re-prepared from the saved playlist;
                            // its onPrepared callback then restarts the spin from 0 degrees.
                            if (resumeFromUrl) {
                                onlinePlayer.prepare(playUrl);
                            } else {
                                onlinePlayer.play();
                            }
                        }

                        if (localPlayer != null)
                            localPlayer.play();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @OnClick({R.id.iv_play_control,R.id.ll_back})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.iv_play_control : {
                // The tag is always a Boolean, because initView sets it before any click can
                // arrive.
                animatePlayControl(((Boolean) v.getTag()).booleanValue());
            }
            break;
            case R.id.ll_back : {
                onBackPressed();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both players are paused here because either one may be the active player, depending on
        // the source initView chose.
        if (onlinePlayer != null) {
            onlinePlayer.pause();
        }
        if (localPlayer != null){
            localPlayer.pause();
        }
        finish();
        overridePreviousTransition();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops reconnect events from re-preparing a player that is about to
        // be released. Nulling fileItem makes the pending request and download callbacks that
        // check it return without acting.
        unregisterNetworkReceiver();
        fileItem = null;
        if (onlinePlayer != null) {
            onlinePlayer.pause();
            onlinePlayer.release();
        }
        if (localPlayer != null){
            localPlayer.pause();
            localPlayer.release();
        }

        if (pointerRotateBack != null) {
            pointerRotateBack.cancel();
            pointerRotateBack = null;
        }
        if (pointerRotateForward != null) {
            pointerRotateForward.cancel();
            pointerRotateForward = null;
        }
        if (recordSpin != null) {
            recordSpin.cancel();
            recordSpin = null;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDestroy();
    }

    /**
     * Uses https when the "https_support_old_ver" preference is true, which is also its default,
     * and the "efast" port preference, falling back to Config.dataServicePort.
     */
    private String buildPlayUrl(String docid){
        String url="";
        url = String.format("%s://%s:%s/v1/file?method=play&userid=%s&tokenid=%s&docid=%s&reqhost=%s",
                SharedPreference.getBoolean("https_support_old_ver", true)?"https":"http",
                SharedPreference.getDomain(),
                SharedPreference.getString("efast",Config.dataServicePort),
                SharedPreference.getUserId(),
                SharedPreference.getTokenId(),
                docid,
                SharedPreference.getDomain());

        return url;
    }

    /**
     * On success the playlist target is the item's preview-cache directory plus "/<docid>.m3u8",
     * where docid comes from the server response; for example, docid "abc" gives ".../abc.m3u8".
     * The early return covers a response that arrives after onDestroy has nulled fileItem.
     */
    private void loadPlayInfo(String docId) {
        fetchPlayInfo(docId, null, null, new Convert2CallBack<String, Integer>() {
            @Override
            public void onSuccess(@NonNull String docid, @NonNull Integer sdstat) {
                if (fileItem == null) {
                    return;
                }
                StringBuilder path = new StringBuilder( PreviewCache.getInstance().buildPath(fileItem.docid, fileItem.doctype, fileItem.display, fileItem.otag) );
                String toPath = path.append("/").append(docid).append(".m3u8").toString();
                playFromUrl(docid, toPath);

                if(fileItem != null){
                    playRecorder.insert(fileItem);
                }

            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                if(fileItem != null){
                    ShowErrorMsgUtils.showPreviewErrorMsg(apiException.errorCode,fileItem.docname);
                }
            }
        });
    }


    /**
     * Posts the play-info request to the efast port. Status 0 or 1 only shows a toast, 2 continues
     * to fetchHostInfo, and any other status or a JSON parse failure ends here without calling
     * either callback method; a transport error goes to onError.
     */
    private void fetchPlayInfo(String docid,String ip,String port, @NonNull Convert2CallBack<String, Integer> convert2CallBack) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().postObject(new FilePlayInfoBean(docid, ip, port), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject json = new JSONObject(result.data);
                        int status = json.getInt("status");
                        int sdstat = json.getInt("sdstat");
                        // optString yields an empty string, not an exception, when the response
                        // has no docid.
                        String docid = json.optString("docid");

                        switch (status) {
                            case 0:
                            case 1:
                                // 音频尚未转码
                                ToastUtils.showMessage(R.string.audio_not_transcode);
                                break;
                            case 2:
                                // 文件可以播放
                                fetchHostInfo(docid, sdstat, convert2CallBack);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result.status == Resource.Status.ERROR) {
                    convert2CallBack.onError(result.exception);
                }
            }
        });
    }

    /**
     * Posts a host-info request to the eacp port. Whether or not the body parses, it continues
     * with onSuccess and the unchanged docid and sdStatus; only a request error reaches onError.
     */
    private void fetchHostInfo(String docid, int sdStatus, @NonNull Convert2CallBack<String, Integer> convert2CallBack) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(new RedirectGetHostInfoBean(), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject json = new JSONObject(result.data);
                        int httpsPort = json.getInt("https_port");
                        String port = httpsPort+"";
                        convert2CallBack.onSuccess(docid, sdStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        convert2CallBack.onSuccess(docid, sdStatus);
                    }
                } else if (result.status == Resource.Status.ERROR) {
                    convert2CallBack.onError(result.exception);
                }
            }
        });
    }

    private void playFromUrl(String docid, final String path) {
        String url = "";
        String urlPreHead = "http://%s:%s/v1/%s";
        if (SharedPreference.getBoolean("https_support_old_ver", true)) {
            urlPreHead = "https://%s:%s/v1/%s";
        }
        StringBuilder sb = new StringBuilder(String.format(urlPreHead, SharedPreference.getDomain(),
                SharedPreference.getEfast(), "file"));
        // 是否按照用户权限
        if (PublicStaticMethod.supportUserIdAuthentication()) {
            sb.append("?method=play").append("&userid=").append(SharedPreference.getUserId());
        } else {
            sb.append("?method=play");
        }
        sb.append("&tokenid=").append(SharedPreference.getTokenId()).append("&docid=").append(docid).
                append("&reqhost=").append(SharedPreference.getDomain()).append("&usehttps=false");
        url = sb.toString();
        DownloadHelper downloadHelper = DownloadHelper.create();
        downloadHelper.download(url, path, new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(@NonNull String file) {
                // playUrl is saved before prepare, so both the network receiver and replay after
                // completion reuse the downloaded file.
                playUrl = path;
                onlinePlayer.prepare(playUrl);
            }

            @Override
            public void onProgress(long downloadProgress, long total) {
            }

            @Override
            public void onError(@NonNull Exception e) {
                // With playUrl null, a later reconnect requests the play info again instead of
                // preparing a missing file.
                playUrl = null;
                ApiException apiException = ApiException.handleException(e);
                if (apiException.throwable != null) {
                    // FileNotFoundException is a subclass of IOException, so it must be tested
                    // first. An IOException whose message starts with "File name too long" maps to
                    // FILE_NAME_TOO_LONG, and every other error keeps the code from
                    // handleException.
                    if (apiException.throwable instanceof FileNotFoundException) {
                        apiException.errorCode = ErrorCodeConstants.FILE_PATH_TOO_LONG;
                    }else if (apiException.throwable instanceof IOException) {
                        String message = apiException.throwable.getMessage();
                        if (message != null && message.startsWith("File name too long")) {
                            apiException.errorCode = ErrorCodeConstants.FILE_NAME_TOO_LONG;
                        }
                    }
                }
                if(fileItem != null){
                    ShowErrorMsgUtils.showPreviewErrorMsg(apiException.errorCode,fileItem.docname);
                }
            }

        });
    }

    @SuppressLint("NewApi")
    private void updateRotation(boolean fromUrl, boolean shouldPause) {
        if (shouldPause) {
            if (recordSpin != null) {
                if (Build.VERSION.SDK_INT >= 19)
                    recordSpin.pause();
                else
                    recordSpin.cancel();
            }
            if (pointerOn) {
                // clearAnimation drops any swing still running, so the new one starts from a
                // settled angle.
                iv_pointer.clearAnimation();
                iv_pointer.startAnimation(pointerRotateBack);
            }
        } else {
            if (fromUrl)
                recordSpin.start();
            else {
                if (Build.VERSION.SDK_INT >= 19)
                    recordSpin.resume();
                else
                    recordSpin.start();
            }
            if (!pointerOn) {
                iv_pointer.clearAnimation();
                iv_pointer.startAnimation(pointerRotateForward);
            }
        }
        pointerOn = !shouldPause;
    }

}
