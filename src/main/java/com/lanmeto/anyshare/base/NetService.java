/*
 * Tracks network changes for several separate consumers, each with its own set of flags, and
 * reports changes through callbacks. Every public setter and check only queues a Runnable on one
 * single-thread executor. Flag reads and writes therefore happen on that thread in submission
 * order, and callbacks run there rather than on the caller's thread. Each check compares the
 * current connection with its flags, updates them, and fires its callback only when the state
 * changed. Setters let callers overwrite a set before the next check, and clients reach the
 * instance through the LocalBinder returned from onBind.
 */
package com.lanmeto.anyshare.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.lanmeto.anyshare.imgbackup.logic.ImgBackupManager;
import com.lanmeto.anyshare.zfive.util.NetworkUtil;
import com.lanmeto.libcommon.utils.ConnectionUtils;
import com.lanmeto.libcommon.utils.NetUtils;
import com.lanmeto.libcommon.utils.SharedPreferenceUtils;
import com.lanmeto.libcommon.zfive.util.ConnectionUtil;
import com.lanmeto.libcommon.zfive.util.SharedPreferenceUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetService extends Service {
    /**
     * Result codes passed to the int callbacks. Because they are private, callers outside the
     * class must match the raw values 1001 to 1004.
     */
    private static final int SWITCH_TO_WIFI = 1001;
    private static final int RECONNECTED = 1002;
    private static final int SWITCH_TO_MOBILE = 1003;
    private static final int WIFI_FROM_OTHER = 1004;
    /**
     * One worker thread runs every queued set and check in turn, which keeps the flag fields
     * consistent without locks; it is shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // binder is declared further down, but field initializers run at construction, before the
        // system can call onBind, so this returns the created LocalBinder.
        return binder;
    }

    @Override
    public void onDestroy() {
        // shutdown lets checks that are already queued finish. Later execute calls throw
        // RejectedExecutionException, so clients must stop calling once the service is destroyed.
        executor.shutdown();
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        /**
         * Lets a client bound in the same process cast the binder and call this instance directly.
         */
        public NetService getService(){
            return NetService.this;
        }
    }
    private LocalBinder binder = new LocalBinder();

    /**
     * Starting state for the checkWifiState set assumes Wi-Fi is up. The first check on a
     * non-Wi-Fi network therefore reports a change, and the first check on Wi-Fi reports nothing.
     */
    protected boolean wifiReady = true;
    private boolean mobileReady = false;
    private boolean otherReady = false;

    public void setWifiFlags(final boolean wifiReady,final boolean mobileReady,final boolean otherReady){
        // Queued rather than assigned directly, so the new values land after any earlier check and
        // before any later one instead of racing the executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetService.this.wifiReady = wifiReady;
                NetService.this.mobileReady = mobileReady;
                NetService.this.otherReady = otherReady;
            }
        });
    }

    public void checkWifiState(final ImgOtherCallback callback){
        final Runnable checkwifirunnable = new Runnable() {
            @Override
            public void run() {
                Context context = AnyShareApplication.getContext();
                // Branches are tried in the order Wi-Fi, mobile, other. When more than one reports
                // connected, the earliest wins; when none does, no flag changes and no callback
                // fires.
                if(NetUtils.isWifiConnected(context)){
                    // Fires only on the transition; once wifiReady is true, repeat checks on Wi-Fi
                    // stay silent. The mobile and other flags are left as they were, and the
                    // branches below never consult them while wifiReady is true because each tests
                    // wifiReady first.
                    if(!wifiReady){
                        wifiReady = true;
                        callback.onResult(RECONNECTED);
                    }
                }else if(NetUtils.isMobileConnected(context)){
                    // Trace from the initial flags: the first check on mobile clears wifiReady,
                    // sets mobileReady and reports 1001. A second check on mobile finds wifiReady
                    // and otherReady both false and reports nothing.
                    if(wifiReady){
                        wifiReady = false;
                        otherReady = false;
                        mobileReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(otherReady){
                        wifiReady = false;
                        otherReady = false;
                        mobileReady = true;
                        callback.onResult(WIFI_FROM_OTHER);
                    }
                }else if(NetUtils.isOtherNetworkConnected(context)){
                    // Mirrors the mobile branch: leaving Wi-Fi for another network also reports
                    // 1001.
                    if(wifiReady){
                        wifiReady = false;
                        mobileReady = false;
                        otherReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(mobileReady){
                        wifiReady = false;
                        mobileReady = false;
                        otherReady = true;
                        callback.onResult(SWITCH_TO_MOBILE);
                    }
                }

            }
        };
        executor.execute(checkwifirunnable);
    }


    /**
     * A separate set, read and written only by checkDocState and setImgWifiFlags, following the
     * same transition rules as the first set.
     */
    protected boolean imgWifiReady = true;
    private boolean imgMobileReady = false;
    private boolean imgOtherReady = false;

    public void setImgWifiFlags(final boolean imgWifiReady,final boolean imgMobileReady,final boolean imgOtherReady){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetService.this.imgWifiReady = imgWifiReady;
                NetService.this.imgMobileReady = imgMobileReady;
                NetService.this.imgOtherReady = imgOtherReady;
            }
        });
    }

    /**
     * Runs the same state machine as checkWifiState against the img flags and reports through a
     * WifiStatusCallback.
     */
    public void checkDocState(final WifiStatusCallback callback){
        final Runnable checkwifirunnable = new Runnable() {
            @Override
            public void run() {
                Context context = AnyShareApplication.getContext();
                if(NetUtils.isWifiConnected(context)){
                    if(!imgWifiReady){
                        imgWifiReady = true;
                        callback.onResult(RECONNECTED);
                    }
                }else if(NetUtils.isMobileConnected(context)){
                    if(imgWifiReady){
                        imgWifiReady = false;
                        imgOtherReady = false;
                        imgMobileReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(imgOtherReady){
                        imgWifiReady = false;
                        imgOtherReady = false;
                        imgMobileReady = true;
                        callback.onResult(WIFI_FROM_OTHER);
                    }
                }else if(NetUtils.isOtherNetworkConnected(context)){
                    if(imgWifiReady){
                        imgWifiReady = false;
                        imgMobileReady = false;
                        imgOtherReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(imgMobileReady){
                        imgWifiReady = false;
                        imgMobileReady = false;
                        imgOtherReady = true;
                        callback.onResult(SWITCH_TO_MOBILE);
                    }
                }

            }
        };
        executor.execute(checkwifirunnable);
    }


    /**
     * backupReady is set when NetUtils reports that the connection matches the backup manager's
     * Wi-Fi setting, not on the connection type alone.
     */
    protected boolean backupReady = true;
    private boolean backupMobileReady = false;
    private boolean backupOtherReady = false;
    /**
     * Used only by checkNetworkAvailable to remember an earlier observation until a later check
     * sees the follow-up state.
     */
    private boolean wifiMobilePending = false;

    /**
     * Like the other setters, this accepts any combination, including several flags true at once.
     * The next check resolves it by testing backupReady first in every branch.
     */
    public void setBackupFlags(final boolean backupReady,final boolean backupMobileReady,final boolean backupOtherReady){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetService.this.backupReady = backupReady;
                NetService.this.backupMobileReady = backupMobileReady;
                NetService.this.backupOtherReady = backupOtherReady;
            }
        });
    }

    /**
     * Applies the same transition rules as checkWifiState to the backup flags.
     */
    public void checkBackupState(final ImgWifiCallback callback){
        final Runnable checkwifirunnable = new Runnable() {
            @Override
            public void run() {
                Context context = AnyShareApplication.getContext();
                // The first and third branches ask NetUtils whether the connection matches the
                // backup manager's network setting, and the setting is fetched again for the third
                // branch. The mobile branch tests the connection type only.
                if(NetUtils.matchesWifiSetting(context, ImgBackupManager.getInstance().getBackupNetworkSetting())){
                    if(!backupReady){
                        backupReady = true;
                        callback.onResult(RECONNECTED);
                    }
                } else if(NetUtils.isMobileConnected(context)){
                    if(backupReady){
                        backupReady = false;
                        backupOtherReady = false;
                        backupMobileReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(backupOtherReady){
                        backupReady = false;
                        backupOtherReady = false;
                        backupMobileReady = true;
                        callback.onResult(WIFI_FROM_OTHER);
                    }
                }else if(NetUtils.matchesOtherSetting(context, ImgBackupManager.getInstance().getBackupNetworkSetting())){
                    if(backupReady){
                        backupReady = false;
                        backupMobileReady = false;
                        backupOtherReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(backupMobileReady){
                        backupReady = false;
                        backupMobileReady = false;
                        backupOtherReady = true;
                        callback.onResult(SWITCH_TO_MOBILE);
                    }
                }

            }
        };
        executor.execute(checkwifirunnable);
    }

    /**
     * 监测网络连接情况
     */
    public void checkNetworkAvailable(final NetworkAvailableCallback callback){
        final Runnable checkconnectivityrunnable = new Runnable() {
            @Override
            public void run() {
                Context context = AnyShareApplication.getContext();
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi counts as connected only when its NetworkInfo exists and reports
                // connected; a null entry is treated as disconnected.
                boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
                // With no mobile entry, only Wi-Fi going up and then down drives the pending flag
                // and the preference write.
                if(mobileNetworkInfo == null){
                    if(wifiConnected){
                        wifiMobilePending = true;
                    }else if(!wifiConnected && wifiMobilePending){
                        wifiMobilePending = false;
                        // Writes true under wifi_mobile_change after a pending observation;
                        // nothing in this class sets it back to false.
                        SharedPreferenceUtils.putBoolean("wifi_mobile_change", true, context);
                    }
                }else{
                    // Example: the first check sees mobile down and Wi-Fi up, so pending becomes
                    // true. The second sees mobile up and Wi-Fi down, so the preference is written
                    // and pending cleared. A third check in the same state writes nothing.
                    if(!mobileNetworkInfo.isConnected() && wifiConnected){
                        wifiMobilePending = true;
                    }else if(mobileNetworkInfo.isConnected() && !wifiConnected && wifiMobilePending){
                        wifiMobilePending = false;
                        SharedPreferenceUtils.putBoolean("wifi_mobile_change", true, context);
                    }
                }

                // The callback fires on every run with the overall availability from
                // ConnectionUtils, independent of the pending logic above.
                if(ConnectionUtils.isNetworkAvailable(context)){
                    callback.onResult(true);
                }else{
                    callback.onResult(false);
                }
            }
        };
        executor.execute(checkconnectivityrunnable);
    }

    /**
     * Set used by checkPhotoState, whose connection tests come from NetworkUtil rather than
     * NetUtils.
     */
    protected boolean photoReady = true;
    private boolean photoMobileReady = false;
    private boolean photoOtherReady = false;

    public void setPhotoFlags(final boolean photoReady2,final boolean photoMobileReady2,final boolean photoOtherReady2){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetService.this.photoReady = photoReady2;
                NetService.this.photoMobileReady = photoMobileReady2;
                NetService.this.photoOtherReady = photoOtherReady2;
            }
        });
    }

    /**
     * Runs the same state machine as checkWifiState against the photo flags.
     */
    public void checkPhotoState(final CellularStatusCallback callback){
        final Runnable checkwifirunnable = new Runnable() {
            @Override
            public void run() {
                Context context = AnyShareApplication.getContext();
                if(NetworkUtil.isWifiConnected(context)){
                    if(!photoReady){
                        photoReady = true;
                        callback.onResult(RECONNECTED);
                    }
                }
                else if(NetworkUtil.isMobileConnected(context)){
                    if(photoReady){
                        photoReady = false;
                        photoOtherReady = false;
                        photoMobileReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(photoOtherReady){
                        photoReady = false;
                        photoOtherReady = false;
                        photoMobileReady = true;
                        callback.onResult(WIFI_FROM_OTHER);
                    }
                }
                else if(NetworkUtil.isOtherNetworkConnected(context)){
                    if(photoReady){
                        photoReady = false;
                        photoMobileReady = false;
                        photoOtherReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(photoMobileReady){
                        photoReady = false;
                        photoMobileReady = false;
                        photoOtherReady = true;
                        callback.onResult(SWITCH_TO_MOBILE);
                    }
                }
            }
        };
        executor.execute(checkwifirunnable);
    }

    /**
     * Set used by checkImgWifiState and written by setVideoFlags.
     */
    protected boolean videoReady = true;
    private boolean videoMobileReady = false;
    private boolean videoOtherReady = false;

    public void setVideoFlags(final boolean videoReady,final boolean videoMobileReady,final boolean videoOtherReady){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetService.this.videoReady = videoReady;
                NetService.this.videoMobileReady = videoMobileReady;
                NetService.this.videoOtherReady = videoOtherReady;
            }
        });
    }

    /**
     * Applies the same transition rules as the other checks to the video flags and reports to an
     * ImgMobileCallback.
     */
    public void checkImgWifiState(final ImgMobileCallback callback){
        final Runnable checkwifirunnable = new Runnable() {
            @Override
            public void run() {
                Context context = AnyShareApplication.getContext();
                if(NetworkUtil.isWifiConnected(context)){
                    if(!videoReady){
                        videoReady = true;
                        callback.onResult(RECONNECTED);
                    }
                }
                else if(NetworkUtil.isMobileConnected(context)){
                    if(videoReady){
                        videoReady = false;
                        videoOtherReady = false;
                        videoMobileReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(videoOtherReady){
                        videoReady = false;
                        videoOtherReady = false;
                        videoMobileReady = true;
                        callback.onResult(WIFI_FROM_OTHER);
                    }
                }
                else if(NetworkUtil.isOtherNetworkConnected(context)){
                    if(videoReady){
                        videoReady = false;
                        videoMobileReady = false;
                        videoOtherReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(videoMobileReady){
                        videoReady = false;
                        videoMobileReady = false;
                        videoOtherReady = true;
                        callback.onResult(SWITCH_TO_MOBILE);
                    }
                }
            }
        };
        executor.execute(checkwifirunnable);
    }

    /**
     * Set used by checkVideoState and written by setDocFlags.
     */
    protected boolean docReady = true;
    private boolean docMobileReady = false;
    private boolean docOtherReady = false;

    public void setDocFlags(final boolean docReady,final boolean docMobileReady,final boolean docOtherReady){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetService.this.docReady = docReady;
                NetService.this.docMobileReady = docMobileReady;
                NetService.this.docOtherReady = docOtherReady;
            }
        });
    }

    public void checkVideoState(final MobileStatusCallback callback){
        final Runnable checkwifirunnable = new Runnable() {
            @Override
            public void run() {
                Context context = AnyShareApplication.getContext();
                // The first and third branches use NetworkUtil's isWifiActive and
                // isOtherNetworkActive tests, while the mobile branch still uses
                // isMobileConnected.
                if(NetworkUtil.isWifiActive(context)){
                    if(!docReady){
                        docReady = true;
                        callback.onResult(RECONNECTED);
                    }
                }
                else if(NetworkUtil.isMobileConnected(context)){
                    if(docReady){
                        docReady = false;
                        docOtherReady = false;
                        docMobileReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(docOtherReady){
                        docReady = false;
                        docOtherReady = false;
                        docMobileReady = true;
                        callback.onResult(WIFI_FROM_OTHER);
                    }
                }
                else if(NetworkUtil.isOtherNetworkActive(context)){
                    if(docReady){
                        docReady = false;
                        docMobileReady = false;
                        docOtherReady = true;
                        callback.onResult(SWITCH_TO_WIFI);
                    }else if(docMobileReady){
                        docReady = false;
                        docMobileReady = false;
                        docOtherReady = true;
                        callback.onResult(SWITCH_TO_MOBILE);
                    }
                }
            }
        };
        executor.execute(checkwifirunnable);
    }

    /**
     * Pending flag for checkConnectivity, kept apart from wifiMobilePending so one check cannot
     * consume or clear the other's observation.
     */
    private boolean connectivityPending = false;
    /**
     * 监测网络连接情况
     */
    public void checkConnectivity(final ConnectivityCallback callback){
        final Runnable checkconnectivityrunnable = new Runnable() {
            @Override
            public void run() {
                Context context = AnyShareApplication.getContext();
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
                if(mobileNetworkInfo == null){
                    if(wifiConnected){
                        connectivityPending = true;
                    }else if(!wifiConnected && connectivityPending){
                        connectivityPending = false;
                        // Same logic as checkNetworkAvailable, but it writes through
                        // SharedPreferenceUtil under the same key name and asks ConnectionUtil for
                        // availability.
                        SharedPreferenceUtil.putBoolean("wifi_mobile_change", true, context);
                    }
                }else{
                    if(!mobileNetworkInfo.isConnected() && wifiConnected){
                        connectivityPending = true;
                    }else if(mobileNetworkInfo.isConnected() && !wifiConnected && connectivityPending){
                        connectivityPending = false;
                        SharedPreferenceUtil.putBoolean("wifi_mobile_change", true, context);
                    }
                }

                if(ConnectionUtil.isNetworkAvailable(context)){
                    callback.onResult(true);
                }else{
                    callback.onResult(false);
                }
            }
        };
        executor.execute(checkconnectivityrunnable);
    }




    /**
     * Both boolean callbacks receive the availability result on the executor thread each time
     * their check runs.
     */
    public interface NetworkAvailableCallback{
        void onResult(boolean available);
    }

    public interface ConnectivityCallback{
        void onResult(boolean connectivity);
    }

    /**
     * The int callbacks receive one of the private codes 1001 to 1004, and only when their check
     * detects a transition.
     */
    public interface ImgOtherCallback{
        void onResult(int state);
    }

    public interface WifiStatusCallback{
        void onResult(int state);
    }

    public interface ImgWifiCallback{
        void onResult(int state);
    }

    public interface ImgMobileCallback{
        void onResult(int state);
    }

    public interface MobileStatusCallback{
        void onResult(int state);
    }

    public interface CellularStatusCallback{
        void onResult(int state);
    }
}
