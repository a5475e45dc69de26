/*
 * Settings screen that shows the cached-data size, a Wi-Fi checkbox stored per user through
 * WifiSetupDao, and the gesture-lock state, and opens the gesture-lock, backup, language and
 * download-location pages. initView must run first: it creates fileUtil and wifiSetting and reads
 * userId, and getCacheSizeText, the checkbox listener and the dialog callbacks all use these
 * afterwards. The cache size is measured inside lifecycle-bound Observables, once when the screen
 * starts and again after the clear-cache dialog is confirmed, and the text is written into
 * tv_cache_total. onResume re-reads the lock flag so the state text matches whatever the lock
 * screen changed.
 */
package com.lanmeto.personal.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.helper.WifiSetupDao;
import com.lanmeto.libcommon.result.Results;
import com.lanmeto.libcommon.utils.GlideCacheUtil;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.message.Messages;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.lanmeto.personal.R;
import com.lanmeto.personal.R2;
import com.lanmeto.personal.setting.gesturelock.ANLockActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    @BindView(R2.id.tv_title)                        public ASTextView                tv_title;
    @BindView(R2.id.tv_cache_total)                  public ASTextView                tv_cache_total;
    @BindView(R2.id.cb_personal_setting_wifi)        public CheckBox                  cb_personal_setting_wifi;
    @BindView(R2.id.tv_gesture_state)                public ASTextView                tv_gesture_state;
    @BindView(R2.id.finger_gesture_password)         public ASTextView                finger_gesture_password;

    private          SdcardFileUtil                   fileUtil;
    private          WifiSetupDao                     wifiSetting;
    private          String                           userId;
    /**
     * Set when the clear-cache dialog opens and reset by its dismiss listener, so taps on the
     * clear-cache row while the dialog is up don't open a second one.
     */
    private          boolean                          clearingCache                  = false;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.module_personal_activity_setting, null);
    }

    /**
     * All six rows share this handler and are told apart by view id; the annotation lists R2 ids,
     * as ButterKnife requires in library modules, while the if-else chain compares against the
     * matching R ids.
     */
    @OnClick({R2.id.ll_clear_cache, R2.id.rl_gesture_password, R2.id.rl_backup_set, R2.id.rl_language_set,
            R2.id.rl_download_place_set, R2.id.ll_back})
    public void onClickView(View v) {
        int id = v.getId();
        if (id == R.id.ll_clear_cache) {
            //清除缓存
            if (!clearingCache)
                showClearCacheDialog();
        } else if (id == R.id.rl_gesture_password) {
            openGestureLock();
        } else if (id == R.id.rl_backup_set) {
            openBackupSetting();
        } else if (id == R.id.rl_language_set) {
            openLanguageSet();
        } else if (id == R.id.rl_download_place_set) {
            openDownloadPlaceSet();
        } else if (id == R.id.ll_back) {
            onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        // Both helpers are created in initView and released here; getCacheSizeText dereferences
        // fileUtil, so it must not run after this point.
        fileUtil = null;
        wifiSetting = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Re-read on each return, because the gesture-lock page opened from this screen can change
        // the stored flag while this activity is paused.
        super.onResume();
        tv_gesture_state.setText(SharedPreference.getLock() ? getResources().getString
                (R.string.setting_gesture_on) : getResources().getString(R.string.setting_gesture_off));


    }

    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initView() {
        //  title
        tv_title.setText(R.string.setting);
        fileUtil = new SdcardFileUtil();
        wifiSetting = new WifiSetupDao();
        userId = SharedPreference.getUserId();
        //计算文件夹大小
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(String.format(ValuesUtil.getString(R.string.system_current_cache), getCacheSizeText()));
                emitter.onComplete();
            }
        }).compose(bindToLifecycle()).compose(RxSchedulers
                .ioToMain())
                .subscribe(s -> tv_cache_total.setText(s));

        // The box mirrors isWifiUnset for this user; a user with no stored row yet gets one
        // inserted just after, with both flags true.
        cb_personal_setting_wifi.setChecked(wifiSetting.isWifiUnset(userId));
        if (!wifiSetting.exists(userId)) {
            //wifi仅使用
            wifiSetting.insertUser(userId, true, true);
        }
        // 显示对话框
        cb_personal_setting_wifi.setOnClickListener(view -> {
            // By the time this listener runs the CheckBox has already toggled, so the branch is
            // chosen from the stored setting, not from the box. Stored true means the box was on
            // and is being cleared: a non-cancelable dialog asks first, confirming posts
            // ValidFlag(false) and calls setWifiFlag(false), and cancelling re-checks the box
            // without storing anything. Stored false means the box is being turned on:
            // ValidFlag(true) is posted and setWifiFlag(true) is called directly.
            if (new WifiSetupDao().isWifiUnset(SharedPreference.getUserId())) {
                NormalDialog.Builder builder = new NormalDialog.Builder(activityContext, -1, -1, activityContext
                        .getResources().getColor(R.color.icon_color), -1, null);
                builder.setMessage(getResources().getString(R.string.dialog_message_wifi));
                builder.setTitle(getResources().getString(R.string.dialog_title_prompt));
                builder.setPositiveButton(getResources().getString(R.string.dialog_button_sure),
                        (d, i) -> {
                            d.dismiss();
                            EventBus.getDefault().post(new Results.ValidFlag(false));
                            wifiSetting.setWifiFlag(userId, false);
                        });
                builder.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), (d, i) -> {
                    d.dismiss();
                    cb_personal_setting_wifi.setChecked(true);
                });
                builder.setCanceledOnTouchOutside(false);
                builder.setCancelable(false);
                builder.create().show();
            } else {
                EventBus.getDefault().post(new Results.ValidFlag(true));
                wifiSetting.setWifiFlag(userId, true);
            }

        });

        // Only above API 21, and only when ImageUtils reports fingerprint support, does the row
        // label change to the combined fingerprint-and-gesture text; otherwise the layout's own
        // label stays.
        if (android.os.Build.VERSION.SDK_INT > 21&&ImageUtils.isFingerprintAvailable(FingerprintManagerCompat
                .from(this),activityContext)) {
            finger_gesture_password.setText(ValuesUtil.getString(R.string.lock_finger_gesture_password));
        }
        tv_gesture_state.setText(SharedPreference.getLock() ? getResources().getString
                (R.string.setting_gesture_on) : getResources().getString(R.string.setting_gesture_off));

    }

    @SuppressLint("CheckResult")
    private void showClearCacheDialog() {
        // The Glide image cache is cleared as soon as this method runs, before the user answers
        // the dialog; the other caches are cleared only from the positive button.
        GlideCacheUtil.getInstance().clearImageAllCache(activityContext);
        clearingCache = true;
        NormalDialog.Builder builder = new NormalDialog.Builder(activityContext, -1, -1, activityContext
                .getResources().getColor(R.color.icon_color), -1, null);
        builder.setMessage(getResources().getString(R.string.dialog_message_clear_cache));
        builder.setTitle(getResources().getString(R.string.dialog_title_prompt));
        builder.setPositiveButton(getResources().getString(R.string.dialog_button_sure),
                (d, i) -> {
                    d.dismiss();
                    //清除缓存
                    TransportProviderHolder.getInstance().getTransportProvider().clearTransportCache();
                    EventBus.getDefault().post(new Messages.ActionParams(102));

                    new CommonHistoryStore().clearTable();

                    //objectcache删除
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            //删除文件夹及文件
                            ObjectCache.getInstance().clearAccountCache();
                            emitter.onNext(String.format(ValuesUtil.getString(R.string.system_current_cache),
                                    getCacheSizeText()));
                            emitter.onComplete();
                        }
                    }).compose(bindToLifecycle()).compose(RxSchedulers
                            .ioToMain())
                            .subscribe(s -> tv_cache_total.setText(s));
                    // Posted straight after subscribing, without waiting for the background
                    // deletion and re-measure to finish.
                    EventBus.getDefault().post(new Messages.ActionPayload(11));
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), (d, i) -> {
            d.dismiss();
        });
        builder.setCancelable(false);
        // Both buttons dismiss the dialog, so this listener resets the flag on either choice;
        // setCancelable(false) leaves those buttons as the only way to close it.
        builder.setOnDismissListener(dialog -> clearingCache = false);
        builder.create().show();
    }

    /**
     * 获取文件夹大小
     */
    private String getCacheSizeText() {
        // Measures the folder for the saved account name, using a fixed default key when none is
        // saved, and formats the byte count for display; it needs the fileUtil created in
        // initView.
        String account = SharedPreference.getString("account", "defualt");
        return SdcardFileUtil.FormetFileSize(fileUtil.getSize(account));
    }


    private void openBackupSetting() {
        ARouter.getInstance().build("/transport/BackupSettingActivity").navigation();
        overrideNextTransition();
    }

    private void openDownloadPlaceSet() {
        // Code 4 goes both to requestPermission and to goSystemSetting; one Runnable opens
        // DefaultDownloadPlaceSetActivity, the other sends the user to the system settings page.
        requestPermission(4, Manifest.permission.WRITE_EXTERNAL_STORAGE, new
                Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activityContext, DefaultDownloadPlaceSetActivity.class);
                        startActivity(intent);
                        overrideNextTransition();
                    }
                }, () -> PublicStaticMethod.goSystemSetting(SettingActivity.this.activityContext, false, 4));

    }

    private void openLanguageSet() {
        Intent intent = new Intent(activityContext, LanguageSetActivity.class);
        startActivity(intent);
        overrideNextTransition();
    }

    private void openGestureLock() {
        Intent mIntent = new Intent(activityContext, ANLockActivity.class);
        // Started for a result with the shared request code; when the user comes back, onResume
        // refreshes tv_gesture_state from the stored flag.
        startActivityForResult(mIntent, ActivityCode.CODE_SETTINGFRAGMENT_TO_LOCKACTIVITY);
        overrideNextTransition();
    }

}
