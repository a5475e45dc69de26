/*
 * Tears down the signed-in session. It clears the login session, lock and PIN state, stored
 * profile values, the unread badge, transfer queues and several caches. It then broadcasts three
 * event payloads and opens the login screen as a fresh task. The steps are issued in the order
 * written, and the final navigation replaces the back stack.
 */
package com.lanmeto.anyshare.common;

import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.UserManager;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.message.Messages;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.lanmeto.modulebase.transport.TransportServiceConnector;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.alibaba.android.arouter.launcher.ARouter;

import org.greenrobot.eventbus.EventBus;

public class LogoutHelper {
    public static void logout(Context context){
        ((LoginProvider) ARouter.getInstance().build("/login/LoginProvider").navigation()).clearSession();
        // Both the app-lock flag and the fingerprint-lock flag are switched off.
        SharedPreference.setLock(false);
        SharedPreference.setFingerLock(false);
        // The PIN and lock records are keyed by the stored account and domain, so they are reset
        // here while those values are still readable. The UserManager is closed as soon as it has
        // been used.
        UserManager userManager=new UserManager();
        userManager.setPin(SharedPreference.getAccount(),SharedPreference.getDomain(),"");
        userManager.setIsLock(SharedPreference.getAccount(),SharedPreference.getDomain(),0);
        userManager.close();

        SharedPreference.setUserId("");
        SharedPreference.putString("useremail", "");
        SharedPreference.putString("username", "");
        // usertype is reset to 1 rather than blanked like the other profile keys.
        SharedPreference.putInt("usertype", 1);
        SharedPreference.putString("depid", "");
        SharedPreference.putString("departmentName", "");
        //删除本地保存的未读消息条数
        SharedPreference.putInt("unread_message_num", 0);
        // Sets the launcher badge to zero to match the unread count just stored.
        BadgeUtil.setBadgeCount(0);
        // Pending uploads, pending downloads and the transport cache are all cleared before the
        // transport service is unbound.
        TransportProviderHolder.getInstance().getTransportProvider().clearUploads();
        TransportProviderHolder.getInstance().getTransportProvider().clearDownloads();
        TransportProviderHolder.getInstance().getTransportProvider().clearTransportCache();
        TransportServiceConnector.getInstance().unbindService();
        // Posts one ActionParams with code 102 and ActionPayloads with codes 6 and 11 to every
        // registered EventBus subscriber.
        EventBus.getDefault().post(new Messages.ActionParams(102));
        EventBus.getDefault().post(new Messages.ActionPayload(6));
        EventBus.getDefault().post(new Messages.ActionPayload(11));
        //清除最近使用界面的消息缓存
        CommonHistoryStore commonHistoryStore = new CommonHistoryStore();
        commonHistoryStore.clearTable();
        //清除本地文件图标缓存
        ImageLoader.getInstance().clearDiskCache();
        // The image loader's disk cache is cleared first, then its memory cache.
        ImageLoader.getInstance().clearMemoryCache();
        //清除ObjectCache中的value
        ObjectCache.getInstance().clearAccountCache();
        // FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context. With CLEAR_TASK,
        // the existing task's activities are finished, so Back cannot return to a signed-in
        // screen.
        ARouter.getInstance().build("/login/LoginActivity")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation();
    }
}
