/*
 * Listens on the default EventBus for ErrorCodeEvents while the service exists and turns server
 * error codes into a signed-out state. dispatchErrorCode drops the event unless a user id and a
 * token are stored, then maps each known ErrorCodeConstants value to a local numeric code. Erase
 * and disable codes first post a device-erase notice and act only when it succeeds.
 * handleErrorCode shows a toast for the local code and calls either logout, which ends the session
 * and blanks stored profile fields, or clearLocalData, which also wipes locks, account entries,
 * transfers, history and caches. Both restart AppStartActivity in a fresh task and share a
 * loginProvider resolved lazily through ARouter.
 */
package com.lanmeto.anyshare.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.global.requestbean.DeviceOnErasesucBean;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.ErrorCodeEvents;
import com.lanmeto.libcommon.global.interf.EmptyCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.utils.GlideCacheUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.UUIDUtils;
import com.lanmeto.libcommon.utils.UserManager;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.message.Messages;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.lanmeto.modulebase.transport.TransportServiceConnector;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ErrorCodeService extends Service {
    /**
     * Null until the first logout or clearLocalData resolves it through ARouter; both methods
     * reuse the same instance afterwards.
     */
    private LoginProvider loginProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        // From here until onDestroy unregisters, onEventMainThread receives every ErrorCodeEvents
        // post; codes posted while the service is not created are not handled.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // the EventBus subscription back; the intent is ignored.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns no interface.
        return null;
    }

    /**
     * 处理EventBus发送的 ErrorCodeEvents 事件
     *
     * @param event ErrorCodeEvents
     */
    @Subscribe
    public void onEventMainThread(ErrorCodeEvents event) {
        // No threadMode is given, so EventBus calls this on the thread that posted the event.
        dispatchErrorCode(event.errorcode);
    }


    /**
     * Acts on a local code chosen by dispatchErrorCode: 1003, 1004, 1006, 1012 and 1013 end in
     * clearLocalData, while 1005, 1007 to 1011 and 2001 end in logout. For example
     * ACCOUNT_IP_LIMITED arrives as 1007, shows the IP-limit toast and logs out without touching
     * local databases or caches.
     */
    private void handleErrorCode(int errorCode) {
        switch (errorCode) {
            case 1003:
                //设备已被擦除，当前账号从此设备被踢下线，需重新登录，并清空本地数据
                ToastUtils.showLastMessage(R.string.toast_device_is_erased);
                clearLocalData();
                break;
            case 1004:
                //设备已被禁用
                ToastUtils.showLastMessage(R.string.toast_device_is_disabled);
                clearLocalData();
                break;
            // 1005 logs out with no toast.
            case 1005:
                logout();
                break;
            case 1006:
                //token过期，重新登录，并清空本地数据
                clearLocalData();
                // In this case the toast comes after clearLocalData and uses showMessage instead
                // of showLastMessage.
                ToastUtils.showMessage(R.string.token_out_commit);
                break;
            case 1007:
                //IP地址限制
                ToastUtils.showLastMessage(R.string.login_account_ip_limited_continue);
                logout();
                break;
            case 1008:
                //非绑定设备
                ToastUtils.showLastMessage(R.string.login_usebinddevice);
                logout();
                break;
            case 1009:
                //客户端接入方式限制
                ToastUtils.showLastMessage(R.string.login_account_device_android_limited_continue);
                logout();
                break;
            case 1010:
                ToastUtils.showLastMessage(R.string.login_account_net_change);
                logout();
                break;
            case 1011:
                //系统资源不足无法访问
                ToastUtils.showLastMessage(R.string.insufficient_system_resources_to_access);
                logout();
                break;
            case 1012:
                //该账号已被禁用
                ToastUtils.showLastMessage(R.string.login_account_disable);
                clearLocalData();
                break;
            case 1013:
                //账号未通过实名认证,不可登录
                ToastUtils.showLastMessage(R.string.login_idcard_unenable);
                clearLocalData();
                break;
            case 2001:
                //访问被拒绝
                logout();
                break;

            // Any other code is ignored.
            default:

                break;
        }
    }


    /**
     * 分发特定的异常错误码
     */
    public void dispatchErrorCode(int errorcode) {
        String userId = SharedPreference.getUserId();
        String tokenId = SharedPreference.getTokenId();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(tokenId)) {
            return;
        }

        // Codes not listed fall through without any action.
        switch (errorcode) {
            // Erase and disable both end as local code 1003, and only after the server accepts the
            // erase notice; if that request fails, onError does nothing and the user stays signed
            // in.
            case ErrorCodeConstants.DEVICE_IS_ERASED:
            case ErrorCodeConstants.DEVICE_IS_DISABLED:
                //设备已被擦除，当前账号从此设备被踢下线，需重新登录，并清空本地数据；再回调提醒
                requestDeviceErase(new EmptyCallBack() {
                    @Override
                    public void onSuccess() {
                        handleErrorCode(1003);
                    }

                    @Override
                    public void onError(@android.support.annotation.NonNull ApiException e) {

                    }
                });
                break;

            // An invalid token in the request maps to 1006, which clears local data.
            case ErrorCodeConstants.DISABLED_OR_PAST_USER:
                //客户端请求中包含token无效
                handleErrorCode(1006);

                break;

            case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                //IP地址限制
                handleErrorCode(1007);
                break;
            case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                //非绑定设备
                handleErrorCode(1008);
                break;
            case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                //客户端接入方式限制
                handleErrorCode(1009);
                break;
            case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
                handleErrorCode(1010);
                break;
            case ErrorCodeConstants.USER_IS_DISABLED:
                //账户已被禁用
                handleErrorCode(1012);
                break;
            case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE:
                //账号未通过实名认证,不可登录
                handleErrorCode(1013);
                break;
            // APP_LOGOUT maps to 2001, a logout with no toast.
            case ErrorCodeConstants.APP_LOGOUT:
                //被拒绝访问
                handleErrorCode(2001);
                break;
        }
    }

    /**
     * 请求设备擦除
     */
    private void requestDeviceErase(@NonNull final EmptyCallBack callback) {
        HttpHelper eacpHelper = HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .reLoginAllowed(true)
                .build();
        eacpHelper.postObject(new DeviceOnErasesucBean(UUIDUtils.getSameUUID(this)), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@android.support.annotation.NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    callback.onSuccess();
                } else if (result.status == Resource.Status.ERROR) {
                    callback.onError(result.exception);
                }
            }
        });
    }

    /**
     * 主动释放资源
     */
    public void logout() {
        EventBus.getDefault().post(new Messages.ActionPayload(11));

        if (null == loginProvider) {
            loginProvider = (LoginProvider) ARouter.getInstance().build("/login/LoginProvider").navigation();
        }
        loginProvider.clearSession();
        SharedPreference.setUserId("");
        SharedPreference.putString("useremail", "");
        SharedPreference.putString("username", "");
        SharedPreference.putInt("usertype", 1);
        SharedPreference.putString("depid", "");
        SharedPreference.putString("departmentName", "");
        SharedPreference.putInt("unread_message_num", 0);
        BadgeUtil.setBadgeCount(0);
        // The branches tear down different transfer stacks: the BackupImgManager, UploadManager
        // and DownloadManager singletons when isFiveVersion is true, otherwise the shared
        // TransportServiceConnector.
        if (SystemUtil.isFiveVersion()) {
            BackupImgManager.getInstance().disconnect();
            // uploadRetryFlag only decides whether uploads or downloads are unbound first; both
            // are unbound in either case.
            if (FileTransferClient.uploadRetryFlag) {
                UploadManager.getInstance().unbind();
                DownloadManager.getInstance().unbind();
            } else {
                DownloadManager.getInstance().unbind();
                UploadManager.getInstance().unbind();
            }
            ToastUtils2.unblockToast();
        } else {
            TransportServiceConnector.getInstance().unbindService();
            ToastUtils.restart();
        }
        Intent intent = new Intent(this, AppStartActivity.class);
        // NEW_TASK is required to start an activity from a Service context, and CLEAR_TASK drops
        // the existing back stack so back navigation cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 清空当前账号的本地数据并返回启动页
     */
    private void clearLocalData() {
        GlideCacheUtil.getInstance().clearImageAllCache(this);

        if (null == loginProvider) {
            loginProvider = (LoginProvider) ARouter.getInstance().build("/login/LoginProvider").navigation();
        }
        loginProvider.clearSession();
        // logout does not reset these lock settings; only this path does.
        SharedPreference.setLock(false);
        SharedPreference.setFingerLock(false);
        SharedPreference.setUserId("");
        SharedPreference.putString("useremail", "");
        SharedPreference.putString("username", "");
        SharedPreference.putInt("usertype", 1);
        SharedPreference.putString("depid", "");
        SharedPreference.putString("departmentName", "");
        SharedPreference.putInt("unread_message_num", 0);
        BadgeUtil.setBadgeCount(0);
        if (SystemUtil.isFiveVersion()) {

            AccountDb accountDb = new AccountDb(this);

            // Account and domain are read after setUserId(""), so this reset depends on getAccount
            // and getDomain still holding their stored values.
            accountDb.updatePin(SharedPreference.getAccount(), SharedPreference.getDomain(), "");
            accountDb.updateLock(SharedPreference.getAccount(), SharedPreference.getDomain(), 0);
            accountDb.init();
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The managers are started here, the hide-dot and cancel events are posted next, and
            // only after that are the managers unbound further down.
            downloadManager.start();
            UploadManager uploadManager = UploadManager.getInstance();
            uploadManager.start();

            EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT));
            EventBus.getDefault().post(new TaskEvents.TaskEvent(6));
            EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.CANCEL_PENDING_TRANSFERS));

            new HistoryDbHelper(this).clearItems();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            new FileCacheManager(this).clearCache();

            BackupImgManager.getInstance().disconnect();
            // As in logout, the flag only changes which manager is unbound first.
            if (FileTransferClient.uploadRetryFlag) {
                UploadManager.getInstance().unbind();
                DownloadManager.getInstance().unbind();
            } else {
                DownloadManager.getInstance().unbind();
                UploadManager.getInstance().unbind();
            }
            ToastUtils2.unblockToast();
        } else {
            UserManager userManager = new UserManager();
            userManager.setPin(SharedPreference.getAccount(), SharedPreference.getDomain(), "");
            userManager.setIsLock(SharedPreference.getAccount(), SharedPreference.getDomain(), 0);
            userManager.close();
            // The older transport stack clears downloads, uploads and its cache through the
            // provider before its service is unbound.
            TransportProviderHolder.getInstance().getTransportProvider().clearDownloads();
            TransportProviderHolder.getInstance().getTransportProvider().clearUploads();
            TransportProviderHolder.getInstance().getTransportProvider().clearTransportCache();
            TransportServiceConnector.getInstance().unbindService();
            EventBus.getDefault().post(new Messages.ActionParams(102));
            EventBus.getDefault().post(new Messages.ActionPayload(6));
            // logout posts the same ActionPayload(11) first; here it is posted only after clearing
            // and unbinding.
            EventBus.getDefault().post(new Messages.ActionPayload(11));

            new CommonHistoryStore().clearTable();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            ObjectCache.getInstance().clearAccountCache();
            ToastUtils.restart();
        }

        // Same flags as in logout: a new task from the service context with the old back stack
        // removed.
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
