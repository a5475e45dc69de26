/*
 * Sends a shared document's link through the channel picked by the tapped button's drawable id: a
 * WeChat chat or moments post, e-mail, QQ, Weibo, SMS, the clipboard, or a QR-code screen. The
 * constructor registers the WeChat API object that sendToWeChat later uses. It also keeps the item
 * whose icon or cached thumbnail becomes the preview image for QQ and WeChat. shareTo builds the
 * title, expiry and password lines once and passes them to each channel. readFileBytes loads an
 * icon file as WeChat thumbnail bytes, and saveLauncherIcon writes a bitmap as a PNG under the
 * file utility's root path.
 */
package com.lanmeto.anyshare.link.share;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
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
import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.callback2.BaseCallback;
import com.lanmeto.anyshare.share.ui.QRCodeShareActivity;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.share.ui.SinaWeiBoActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.AnyShareInteger;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.cache.ThumbnailCache;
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

/**
 * 外链分享帮助类
 */
public class ShareHelper {
    public static  final  int minShareIntervalMs=3000;//两次分享的最小间隔(毫秒)，可以预防分享时两次出现
    /**
     * Starts at 0, so the first Weibo share always passes the interval check. It belongs to this
     * instance, and only the Weibo branch reads or updates it.
     */
    private  long   lastShareTime=0;//上次分享时间
    private IWXAPI wxApi;             // 微信api
    private Context  context;
    private BaseCallback callback;
    private ANObjectItem item;
    public ShareHelper(Context context,BaseCallback callback,ANObjectItem item){
        this.context=context;
        this.callback=callback;
        this.item=item;
        //连接weixin
        final String appId = "com.lanmeto.anysharecloud".equals(this.context.getPackageName())?"YOUR_WECHAT_APP_ID":AnyShareInteger.APP_ID;
        // wxApi is created and registered once per helper, then reused by both isWeChatAvailable
        // and sendToWeChat.
        wxApi = WXAPIFactory.createWXAPI(this.context, appId, true);
        wxApi.registerApp(appId);
        //用于另存Launcher图标
        fileUtil=new SdcardFileUtil();
    }

    private SdcardFileUtil fileUtil;

    /**
     * Copies the file in 1024-byte chunks into a growing buffer until read returns -1, so an empty
     * file gives an empty array. The input stream is closed in finally even when a read throws,
     * and every exception goes to the caller.
     */
    public static byte[] readFileBytes(String filePath) throws Exception{
        //一般的资源文体化读取方式
        FileInputStream inputStream = new FileInputStream(filePath);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            //以下是将文件转成IO字节流做传输
            byte[] buffer = new byte[1024];
            int len = 0;
            while (-1 != (len = inputStream.read(buffer))) {
                bos.write(buffer,0,len);
            }
            bos.close();
            return bos.toByteArray();
        } finally {
            inputStream.close();
        }
    }
    /**
     * 外链分享
     * @param drawable 点击的分享按钮
     * @param shareInfo 分享信息
     */
    public void shareTo(int drawable, ShareInfo shareInfo){
        //分享内容
        String Spwd= SharedPreference.getString("username", "");
        // Stitle starts as the folder title and is replaced by the file title when the size is 0
        // or more, so a size of -1 marks a folder. Both formats take the user name from
        // preferences (held in Spwd), the app name and the share name.
        String  Stitle=String.format(ValuesUtil.getString(R.string.share_new_folder_prefix),Spwd,ValuesUtil.getString(R.string.app_name), shareInfo.getShareName());
        if(shareInfo.getSize()>-1){
            Stitle=String.format(ValuesUtil.getString(R.string.share_new_file_prefix), Spwd,ValuesUtil.getString(R.string.app_name),shareInfo.getShareName());
        }
        // The end time is divided by 1000 before it becomes a Date, which counts milliseconds. For
        // example 1700000000000000 becomes 1700000000000 ms.
        String Sdate = String.format(ValuesUtil.getString(R.string.share_mail_date), TimeUtil.getStandardTimeWithYMDHMForShare( new Date(shareInfo.getEndtime()/1000)));
        String Spwdshare ="";
        // The password line stays empty when there is no password, but the channels still join it
        // to the other lines with newlines or spaces.
        if(shareInfo.getPassword() != null && !"".equals(shareInfo.getPassword())){
            Spwdshare = String.format(ValuesUtil.getString(R.string.share_visit_password_share), shareInfo.getPassword());
        }
        switch (drawable) {
            case R.drawable.ic_share_friend:
                // Both WeChat cases need the app installed and supporting the API; otherwise only
                // a not-installed toast is shown.
                if (isWeChatAvailable()) {
                    sendToWeChat(0,Stitle, shareInfo,Sdate,Spwdshare);
                } else {
                    ToastUtils.showMessage(R.string.share_app_not_install);
                }
                break;
            case R.drawable.ic_share_zone:
                if (isWeChatAvailable()) {
                    sendToWeChat(1,Stitle, shareInfo,Sdate,Spwdshare);
                } else {
                    ToastUtils.showMessage(R.string.share_app_not_install);
                }

                break;
            case R.drawable.ic_share_mail:
                try{
                    // ACTION_SENDTO with a bare mailto: URI is answered only by mail apps. When
                    // none exists, startActivity throws ActivityNotFoundException, which becomes
                    // the not-installed toast.
                    Uri uri = Uri.parse( "mailto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, buildMailBody(shareInfo,Stitle,Sdate,Spwdshare));
                    context.startActivity(intent);
                }catch (ActivityNotFoundException e){
                    ToastUtils.showMessage(R.string.share_app_not_install);
                }
                break;
            case R.drawable.ic_share_qq:
                // The QQ and Weibo branches return instead of breaking when the app is missing.
                // Nothing follows the switch, so the effect is the same.
                if(!isAppInstalled("com.tencent.mobileqq")){
                    ToastUtils.showMessage(R.string.share_app_not_install);
                    return;
                }
                // A new QQAuth is created on every QQ share, with its app id picked by package
                // name in the same way as for WeChat.
                QQAuth mQQAuth = QQAuth.createInstance( "com.lanmeto.anysharecloud".equals(context.getPackageName())?"YOUR_QQ_APP_ID": AnyShareInteger.TENCENT_APP_ID, context.getApplicationContext());
                QQShare mQQShare = new QQShare(context, mQQAuth.getQQToken());
                sendQQShare(mQQShare,Stitle,shareInfo,Sdate,Spwdshare);
                break;
            case R.drawable.ic_share_sina:
                if(!isAppInstalled("com.sina.weibo")){
                    ToastUtils.showMessage(R.string.share_app_not_install);
                    return;
                }
                long currTime = System.currentTimeMillis();
                // Math.abs also lets a share through after the clock moves back by more than 3000
                // ms. A second tap 1200 ms after an accepted one fails, because 1200 is not above
                // 3000, and it starts nothing.
                if(Math.abs(currTime-lastShareTime)>minShareIntervalMs){
                    lastShareTime = currTime;
                    Intent intent = new Intent(context, SinaWeiBoActivity.class);
                    intent.putExtra("shareObject", shareInfo);
                    intent.putExtra("title", Stitle);
                    intent.putExtra("tag", 6);
                    context.startActivity(intent);
                }
                break;
            case R.drawable.ic_share_mes:
                try{
                    String content=String.format(ValuesUtil.getString(R.string.share_mail_link), shareInfo.getShareUrl());
                    Intent intent = null;
                    if (PublicStaticMethod.isTabletDevice()) {//如果是pad设备，复制到剪切板
                        // On a tablet the body also goes to the clipboard and ACTION_VIEW is used,
                        // while phones use ACTION_SENDTO. Both get the smsto: URI and the sms_body
                        // extra. Any exception, including no app to handle the intent, shows the
                        // SMS-unavailable toast.
                        intent = new Intent(Intent.ACTION_VIEW);
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("innerLink", Stitle+"\n"+content+"\n"+Spwdshare+"\n"+Sdate);
                        clipboard.setPrimaryClip(clip);
                    } else {
                         intent = new Intent(Intent.ACTION_SENDTO);
                    }
                    intent.setData(Uri.parse("smsto:"));
                    intent.putExtra("sms_body",Stitle+"\n"+content+"\n"+Spwdshare+"\n"+Sdate);
                    context.startActivity(intent);
                }catch(Exception e){
                    ToastUtils.showMessage(R.string.share_sms_not_available);
                }
                break;
            case R.drawable.ic_share_link:
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(shareInfo.getShareUrl() + " " + Spwdshare+" "+Sdate);
                ToastUtils.showMessage(R.string.share_out_link_copyied_6);
                break;
            case R.drawable.ic_share_qrcode:
                // The QR screen gets the raw URL, name, size and the item itself; no password or
                // expiry is passed.
                Intent intent = new Intent(context,QRCodeShareActivity.class);
                intent.putExtra("ShareUrl",shareInfo.getShareUrl());
                intent.putExtra("ShareName",shareInfo.getShareName());
                intent.putExtra("Size",shareInfo.getSize());
                intent.putExtra("ANObjectItem",item);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
    private String buildMailBody(ShareInfo shareInfo,final String title,final String Sdate, final String SpwdShare){
        // The lines are title, link, expiry and password, in that order, while SMS puts the
        // password before the expiry.
        return title+"\n"+String.format(ValuesUtil.getString(R.string.share_mail_link), shareInfo.getShareUrl())+"\n"+Sdate+"\n"+SpwdShare;
    }


    private boolean isAppInstalled(String packageName){
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        PackageInfo packageInfo = null;
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException. That exception
            // is swallowed, so packageInfo stays null and the method returns false.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }
    /**
     * 另存图标为png
     */
    public void saveLauncherIcon(final Bitmap img) {
        // When the SD card is unavailable nothing is written and no error is raised. Each call
        // overwrites the same app_launcher.png, and write errors are only printed. The quality
        // value of 90 is ignored for lossless PNG.
        if (SdcardFileUtil.isSDCardAvailable()) {
            File filePNG = new File(fileUtil.getRootPath()+"/app_launcher.png");
            try {
                FileOutputStream mOutputStream = new FileOutputStream(filePNG);
                img.compress(Bitmap.CompressFormat.PNG, 90, mOutputStream);
                mOutputStream.flush();
                mOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * QQ分享
     */
    private void sendQQShare(QQShare mQQShare,final String title, ShareInfo shareInfo,String Sdate,String SpwdShare){
        final Bundle params = new Bundle();
        // Audio items are shared with the audio type, and every other item with the default type.
        if(item.getDrawable() == R.drawable.icon_audio){
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_AUDIO);
        }else{
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, ValuesUtil.getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        // Items other than images and videos attach their type icon path. Images and videos attach
        // their cached thumbnail path instead. When the chosen file does not exist, no image is
        // attached and there is no fallback to the other file.
        if(item.getDrawable()!=R.drawable.icon_img && item.getDrawable()!=R.drawable.icon_video){
            String localImageUrl=item.getDrawablePath(context);
            if(new File(localImageUrl).exists()){
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,localImageUrl);
            }
        }else{
            String buildPath =ThumbnailCache.getInstance().buildPath(item.docid,item.doctype,item.display,item.otag);
            File file = new File(buildPath);
            if(file.exists()){
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,buildPath);
            }
        }
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareInfo.getShareUrl());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, SpwdShare+"\n"+Sdate);
        // The context is cast to ShareActivity, so a QQ share needs a helper built with a
        // ShareActivity; any other context throws ClassCastException. Success and failure show a
        // toast, and a cancel shows nothing.
        mQQShare.shareToQQ((ShareActivity) context, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils.showMessage(R.string.share_success);
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showMessage(R.string.share_fail);
            }

            @Override
            public void onCancel() {

            }
        });
    }
    private boolean isWeChatAvailable() {
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }
    /**
     * 分享至微信
     * @param title 外链分享标题
     * @param shareInfo 分享的信息
     */
    private void sendToWeChat(int weiXinId, final String title, final ShareInfo shareInfo, String Sdate,String SpwdShare) {
        // A null shareInfo sends nothing and shows no message.
        if (shareInfo == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.getShareUrl();   //外链分享链接
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = SpwdShare+"\n"+Sdate;                                     //外链访问密码和有效期
        // 获取图标
        final String localFileUrl =item.getDrawablePath(context);
        // Images and videos prefer the cached thumbnail, decoded and turned into bytes by
        // Util.bmpToByteArray. The icon file bytes are used only when the thumbnail file is
        // missing. A thumbnail that exists but fails to decode leaves no image at all.
        if (item.getDrawable() == R.drawable.icon_img || item.getDrawable() == R.drawable.icon_video) {
            ThumbnailCache thumbnailCache = ThumbnailCache.getInstance();
            String thumbPath = thumbnailCache.buildPath(item.docid, item.doctype, item.display, item.otag);
            File thumbFile = new File(thumbPath);
            if(thumbFile.exists()) {
                Bitmap fileBitmap = BitmapFactory.decodeFile(thumbPath);
                if (fileBitmap != null) {
                    msg.thumbData = Util.bmpToByteArray(fileBitmap, true);
                }
            }else{
                if(localFileUrl.length()>0){
                    try {
                        // A read failure is only logged, and the message is still sent, without a
                        // thumbnail.
                        msg.thumbData = readFileBytes(localFileUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            if(localFileUrl.length()>0){
                try {
                    msg.thumbData  = readFileBytes(localFileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the current time in milliseconds as a string, so requests made in
        // different milliseconds get different values.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = weiXinId;   //0.为发送给微信好友，1.为发送给微信朋友圈
        wxApi.sendReq(req);
    }

}
