/*
 * Builds share text for a shared link and sends it through QQ, WeChat chat or timeline, Sina
 * Weibo, email, SMS or the clipboard, picking the channel from a drawable resource id given to
 * share(). The constructor registers the WeChat API and creates two cache helpers. share() then
 * composes a title, an expiry line and an optional password line, checks that the target app is
 * present, and hands off to shareToQQ, shareToWeChat or an Intent. The file item given at
 * construction decides the image attached to QQ and WeChat messages: a cached thumbnail for images
 * and videos, the item's drawable file otherwise.
 */
package com.lanmeto.anyshare.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.share.ui.SinaWeiBoActivity;
import com.lanmeto.anyshare.download.observer.TaskObserver;
import com.lanmeto.anyshare.zfive.customview.manager.Five_ShareInfo;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareActivity;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ShareHelper {
    // 新浪发送的时间间隔
    public final static int SINA_SHARE_INTERVAL_MS = 3 * 1000;
    /**
     * Supplies the cache directory that saveLauncherIcon writes into; thumbnail paths come from
     * the separate thumbnailHelper, which is a different FileCacheManager class.
     */
    FileCacheManager storageUtil;
    private IWXAPI wxApi;
    private Context context;
    private TaskObserver callback;
    /**
     * Starts at 0, so the first Sina share on an instance passes the interval check; the value is
     * kept per helper instance, not globally.
     */
    private long lastSinaShareTime = 0;
    Five_ANObjectItem fileItem;
    com.lanmeto.anyshare.zfive.util.FileCacheManager thumbnailHelper;

    public ShareHelper(Context context, TaskObserver callback, Five_ANObjectItem fileItem) {
        this.context = context;
        this.callback = callback;
        this.fileItem = fileItem;
        String wxId;
        // The app id depends on the running package name, so the cloud build and the regular build
        // register different WeChat ids; the QQ id is chosen the same way in share().
        if ("com.lanmeto.anysharecloud".equals(this.context.getPackageName())) {
            wxId = "YOUR_WECHAT_APP_ID_CLOUD";
        } else {
            wxId = "YOUR_WECHAT_APP_ID";
        }

        // Created once and reused by isWeChatAvailable and shareToWeChat, so both work against the
        // id registered here.
        this.wxApi = WXAPIFactory.createWXAPI(context, wxId, true);
        this.wxApi.registerApp(wxId);
        storageUtil = new FileCacheManager(context);
        thumbnailHelper = new com.lanmeto.anyshare.zfive.util.FileCacheManager(context);
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; an empty file gives an empty array,
     * and a missing file throws FileNotFoundException to the caller, which shareToWeChat catches.
     */
    public static byte[] readFileBytes(String fileName) throws Exception {
        FileInputStream fis = new FileInputStream(fileName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] byteBuffer = new byte[1024];
        byte[] returnValue = null;
        int length = -1;
        while ((length = fis.read(byteBuffer)) != -1) {
            baos.write(byteBuffer, 0, length);
        }

        baos.close();
        fis.close();
        returnValue = baos.toByteArray();
        return returnValue;
    }

    public void share(int type, Five_ShareInfo fsi) {
        String userName = AppPreferences.getStringValue("username", "", context);
        String title = String.format(ResourceUtil.getString(R.string.share_new_folder_prefix, context), userName, ResourceUtil
                .getString(R.string.app_name, context), fsi.getShareName());
        // A size of -1 keeps the folder wording; any size of 0 or more switches to the file
        // wording, so an empty file still counts as a file.
        if (fsi.getSize() > -1) {
            title = String.format(ResourceUtil.getString(R.string.share_new_file_prefix, context), userName, ResourceUtil.getString(
                    R.string.app_name, context), fsi.getShareName());
        }
        // The stored end time is divided by 1000 before Date reads it as milliseconds, e.g.
        // 1700000000000000 becomes 1700000000000.
        String date = DateUtils.formatDateOnly(new Date(fsi.getEndtime() / 1000));
        date = String.format(ResourceUtil.getString(R.string.share_mail_date, context), date);
        String password = "";
        // When there is no password the line stays an empty string, so the later joins still emit
        // their separators around it.
        if (fsi.getPassword() != null && !"".equals(fsi.getPassword())) {

            password = String.format(ResourceUtil.getString(R.string.share_visit_password_share, context), fsi.getPassword());
        }
        // The type is the drawable id of the tapped share icon; an id not listed here falls to
        // default and does nothing.
        switch (type) {
            case R.drawable.ic_share_qq:
                boolean isQQInstall = isAppInstalled("com.tencent.mobileqq");
                if (!isQQInstall) {
                    ToastUtils2.showToastSafely(context, R.string.share_app_not_install);
                    return;
                }
                QQAuth qqAuth;
                if ("com.lanmeto.anysharecloud".equals(context.getPackageName())) {
                    qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID_CLOUD", context.getApplicationContext());
                } else {
                    qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
                }
                QQShare mQQShare = new QQShare(context, qqAuth.getQQToken());
                shareToQQ(mQQShare, title, fsi, date, password);
                break;
            case R.drawable.ic_share_friend:
                // 检查微信是否可用
                if (!isWeChatAvailable()) {
                    ToastUtils2.showToastSafely(context, R.string.share_app_not_install);
                    return;
                }
                shareToWeChat(SendMessageToWX.Req.WXSceneSession, title, fsi, date, password);
                break;
            case R.drawable.ic_share_zone:
                // 检查微信是否可用
                if (!isWeChatAvailable()) {
                    ToastUtils2.showToastSafely(context, R.string.share_app_not_install);
                    return;
                }
                shareToWeChat(SendMessageToWX.Req.WXSceneTimeline, title, fsi, date, password);
                break;
            case R.drawable.ic_share_sina:
                boolean isSinaInstall = isAppInstalled("com.sina.weibo");
                if (!isSinaInstall) {
                    ToastUtils2.showToastSafely(context, R.string.share_app_not_install);
                    return;
                }
                long now = System.currentTimeMillis();
                // Taps closer together than SINA_SHARE_INTERVAL_MS are dropped without a message:
                // a share at t launches, one at t+2000 is ignored, one at t+3001 launches. The
                // absolute value also lets a backward clock jump pass once the gap exceeds 3000
                // ms.
                if (Math.abs(now - lastSinaShareTime) > SINA_SHARE_INTERVAL_MS) {
                    lastSinaShareTime = now;
                    Intent intent = new Intent(context, SinaWeiBoActivity.class);
                    intent.putExtra("shareObject", fsi);
                    intent.putExtra("title", title);
                    intent.putExtra("tag", 5);
                    context.startActivity(intent);
                }
                break;
            case R.drawable.ic_share_mail:
                // A bare mailto: target lets the user choose the recipient in the mail app; the
                // subject is empty and all details go into the body.
                Uri uri = Uri.parse("mailto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                String mailSubject = "";
                String mailContent = buildMailContent(fsi, title, date, password);
                intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, mailContent);
                context.startActivity(intent);
                break;
            case R.drawable.ic_share_link:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // With no password this puts two spaces between the link and the date, e.g. "url
                // date".
                clipboard.setText(fsi.getShareUrl() + " " + password + " " + date);
                ToastUtils2.showToastSafely(context, R.string.share_out_link_copyied);
                break;
            case R.drawable.ic_share_mes:
                // If no app accepts the SMS intent, startActivity throws and the catch shows the
                // not-installed message instead of crashing.
                try {
                    Uri sms_uri = Uri.parse("smsto:");
                    Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                    sms_intent.putExtra("sms_body", title + "\n" + String.format(ResourceUtil.getString(R.string.share_mail_link,
                            context), fsi.getShareUrl()) + "\n" + password
                            + "\n" + date);
                    context.startActivity(sms_intent);
                } catch (Exception e) {
                    ToastUtils2.showToastSafely(context, R.string.share_app_not_install);
                }

                break;
            default:
                break;
        }
    }

    /**
     * The body order is title, link line, date, then password, whereas the SMS body puts the
     * password before the date.
     */
    private String buildMailContent(Five_ShareInfo fsi, String title, String date, String password) {
        return title + "\n" + String.format(ResourceUtil.getString(R.string.share_mail_link, context), fsi
                .getShareUrl()) + "\n" + date + "\n" + password;
    }

    /**
     * Writes only while external storage is mounted, and each call overwrites app_launcher.png;
     * PNG is lossless, so the quality value of 90 has no effect. Failures are printed and
     * otherwise ignored.
     */
    public void saveLauncherIcon(Bitmap bitmap) {
        if (FileCacheManager.isExternalStorageMounted()) {
            File file = new File(storageUtil.getCacheDir() + "/" + "app_launcher.png");
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareToQQ(QQShare mQQShare, String title, Five_ShareInfo fsi, String date, String password) {
        Bundle params = new Bundle();
        // Audio items are sent with the audio share type and everything else with the default
        // type; QQ needs one of these set.
        if (fileItem.getDrawable() == R.drawable.icon_audio) {
            //音乐要设置req_type
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_AUDIO);
        } else {
            //需要设置req_type
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, ResourceUtil.getString(R.string.app_name, context));
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);

        // Images and videos use their cached thumbnail, other items their type icon file; in both
        // cases the image key is added only if the file exists, so QQ may get no image at all.
        if (fileItem.getDrawable() == R.drawable.icon_img || fileItem.getDrawable() == R.drawable.icon_video) {
            String imageFile = thumbnailHelper.getAbsoluteThumbnailPath(fileItem);
            if (new File(imageFile).exists()) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageFile);
            }
        }else{
            String imageFile = fileItem.getDrawablePath(context);
            if (new File(imageFile).exists()) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageFile);
            }
        }

        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, fsi.getShareUrl());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, password + "\n" + date);
        // The context must be a Five_ShareActivity, or this cast throws ClassCastException;
        // success and error show a toast while cancel stays silent.
        mQQShare.shareToQQ(((Five_ShareActivity) context), params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils2.showToastSafely(context, R.string.share_success);
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils2.showToastSafely(context, R.string.share_fail);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * WeChat counts as usable only when it is installed and its installed version supports the
     * API; either failure makes share() show the not-installed toast.
     */
    private boolean isWeChatAvailable() {
        if (wxApi.isWXAppInstalled()) {
            if (wxApi.isWXAppSupportAPI()) {
                return true;
            }
        }
        return false;
    }

    private void shareToWeChat(int wechatSceneType, String title, Five_ShareInfo fsi, String date, String password) {
        if (fsi == null) {
            return;
        }
        WXWebpageObject wxwo = new WXWebpageObject();
        wxwo.webpageUrl = fsi.getShareUrl();
        WXMediaMessage wxmm = new WXMediaMessage(wxwo);
        wxmm.title = title;
        // The description mirrors the QQ summary: the password line, then the date.
        wxmm.description = password + "\n" + date;

        String imageFile = fileItem.getDrawablePath(context);

        // For images and videos the thumbnail is decoded first; if the thumbnail file is missing,
        // it falls back to the raw bytes of the icon file, and if that path is empty no thumbnail
        // is sent.
        if (fileItem.getDrawable() == R.drawable.icon_img || fileItem.getDrawable() == R.drawable.icon_video) {
            //图片,视频用缩略图
            String path = thumbnailHelper.getAbsoluteThumbnailPath(fileItem);
            if (new File(path).exists()) {
                Bitmap thumb = BitmapFactory.decodeFile(path);
                if (thumb != null) {
                    wxmm.thumbData = Util.bmpToByteArray(thumb, true);
                }
            } else {
                if(imageFile.length()>0){
                    try {
                        wxmm.thumbData = readFileBytes(imageFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if(imageFile.length()>0){
                try {
                    wxmm.thumbData = readFileBytes(imageFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so requests sent in
        // different milliseconds carry different ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxmm;
        req.scene = wechatSceneType;
        wxApi.sendReq(req);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; the catch
     * leaves packageInfo null, and that null is what yields false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = this.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
