/*
 * Signs the current user out, resets local state and sends the app to the login screen. It calls
 * the server logout and turns off the easy and fingerprint locks. It clears the saved PIN and lock
 * flag in AccountDb and blanks the profile preferences and unread badge. It posts task events on
 * EventBus, clears the image and file caches, disconnects image backup and unbinds both transfer
 * managers. The login activity starts last, in a fresh task.
 */
package com.lanmeto.anyshare.zfive.util;

import android.content.Context;
import android.content.Intent;

import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.zfive.global.AppEvents.TaskEvent;
import com.lanmeto.anyshare.zfive.global.AppEvents.TaskStateEvent;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.login.ui.Five_LoginActivity;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.BadgeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class LogoutHelper
{
    public static void logout(Context context)
    {
        // The server address comes from the stored domain and the stored eacp port, which defaults
        // to TransportConfig.eacpPort.
        LoginClient loginClient = new LoginClient(context,
                                                  AppPreferences.getDomain(context),
                                                  AppPreferences.getStringValue("eacp", TransportConfig.eacpPort, context));
        loginClient.logout(context);

        AppPreferences.setEasyLock(context, false);
        AppPreferences.setFingerLock(context, false);

        AccountDb accountDb = new AccountDb(context);
        // Account and domain are read from preferences that this method never clears, so the PIN
        // and lock resets hit the account being logged out.
        accountDb.updatePin(AppPreferences.getAccount(context),
                            AppPreferences.getDomain(context),
                            "");
        accountDb.updateLock(AppPreferences.getAccount(context),
                             AppPreferences.getDomain(context),
                             0);
        accountDb.init();

        AppPreferences.setUserId(context, "");

        AppPreferences.setStringValue("useremail", "", context);
        AppPreferences.setStringValue("username", "", context);
        AppPreferences.setIntValue("usertype", 1, context);
        AppPreferences.setStringValue("depid", "", context);
        AppPreferences.setStringValue("departmentName", "", context);
        AppPreferences.setIntValue("unread_message_num", 0, context);
        BadgeUtils.setBadgeCount(context, 0);

        DownloadManager.getInstance().start();
        EventBus.getDefault().post(new TaskStateEvent(7));
        EventBus.getDefault().post(new TaskEvent(6));
        EventBus.getDefault().post(new TaskEvent(11));

        HistoryDbHelper historyDbHelper = new HistoryDbHelper(context);
        historyDbHelper.close();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        // clearCache picks its directory from the stored account value, which is still set at this
        // point, so only this account's cached files are removed.
        FileCacheManager fileCacheManager = new FileCacheManager(context);
        fileCacheManager.clearCache();

        BackupImgManager.getInstance().disconnect();
        // Both managers are unbound either way; the flag only decides whether uploads or downloads
        // go first.
        if (FileTransferClient.uploadRetryFlag)
        {
            UploadManager.getInstance().unbind();
            DownloadManager.getInstance().unbind();
        }
        else
        {
            DownloadManager.getInstance().unbind();
            UploadManager.getInstance().unbind();
        }

        Intent restartIntent = new Intent(context, Five_LoginActivity.class);
        // CLEAR_TASK with NEW_TASK finishes the task's existing activities so Back cannot return
        // to signed-in screens; NEW_TASK also allows starting from a non-Activity context.
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(restartIntent);
    }
}
