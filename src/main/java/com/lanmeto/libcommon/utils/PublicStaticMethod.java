/*
 * Static helpers: a server-version check, a file-name check, a shortcut to this app's system
 * settings page, thumbnail loading and thumbnail URLs built from login values in SharedPreference,
 * EXIF-based rotation, and a tablet check. getThumbnailBitmap is the only one that answers
 * asynchronously. It uses its callback at once for a cached or non-image item, or later from the
 * download's callbacks.
 */
package com.lanmeto.libcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.http.DownloadHelper;

import java.io.File;
import java.io.IOException;

/**
 * 公共静态方法
 */
public class PublicStaticMethod {

    /**
     * 服务器是否支持用户ID验证(请求中带userid)：7.0以前的服务器
     */
    public static boolean supportUserIdAuthentication() {
        // An empty version counts as 5, as in SystemUtil.isFiveVersion.
        int serverV = 5;
        String serverVersion = SharedPreference.getServerVersion();
        // Only the major number counts: "6.2.1" splits to 6, so true; "7.0" gives 7, so false. A
        // major part that is not a number throws NumberFormatException.
        if (serverVersion.length() > 0) {
            String[] arrVersion = serverVersion.split("\\.");
            if (arrVersion[0].length() > 0) {
                serverV = Integer.parseInt(arrVersion[0]);
            }
        }
        return serverV < 7;
    }

    /**
     * 文件名不能含有 \ / : * ? " < > |
     */
    public static boolean isFileNamesLegal(String name) {
        // In Java source, four backslashes match one literal backslash. One listed character
        // anywhere makes the name illegal, and an empty name passes.
        return !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /**
     * 打开本应用的系统设置页（权限被拒绝时）；finish为true时关闭当前页面
     */
    public static void goSystemSetting(Context context, boolean finish, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // When finish is true, the calling page closes as soon as the settings page is launched.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            if (finish) {
                ((Activity) context).finish();
            }
        } else {
            // Any other context has no task of its own, so NEW_TASK is needed and no result comes
            // back.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Receives the outcome of getThumbnailBitmap: a decoded bitmap, or a failure with no detail.
     */
    public interface IGetThumbnailBitmapCallBack {
        void getSuccess(Bitmap bitmap);

        void getFailure();
    }

    /**
     * 缩略图：本地缓存 path 存在时直接读取，图片文件则从服务器取缩略图存入 path 后读取，其它类型失败
     */
    public static void getThumbnailBitmap(Context context, ANObjectItem item, String path, int quality, int width, int height,
                                          final IGetThumbnailBitmapCallBack callBack) {
        // length() is 0 for a missing file as well as an empty one, so both skip the cache.
        final File file = new File(path);
        if (file.length() > 0) {
            Bitmap cached = BitmapFactory.decodeFile(path);
            if (cached != null) {
                callBack.getSuccess(cached);
                return;
            }
            // A cached file that does not decode is removed so the download below can replace it.
            file.delete();
        }
        // The item's type is judged by the icon resource it reports.
        if (item.getDrawable() != R.drawable.icon_img) {
            callBack.getFailure();
            return;
        }
        // The server address is the stored domain and efast port joined by a colon, as in
        // host:port; token, user id and https setting also come from SharedPreference.
        String url = item.getImageUrl(SharedPreference.getDomain() + ":" + SharedPreference.getEfast(), SharedPreference.getTokenId(),
                SharedPreference.getUserId(), width, height, quality, SharedPreference.https());
        // The download writes to path, so a successful download becomes the cache read by later
        // calls.
        DownloadHelper.create().download(url, path, new DownloadHelper.DownloadCallback() {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onError(@NonNull Exception e) {
                // The failed output is removed so a later call does not read it as a cached
                // thumbnail.
                file.delete();
                callBack.getFailure();
            }

            @Override
            public void onComplete(@NonNull String targetPath) {
                // Decodes from the path the download reports; a file that is not a valid image is
                // removed and reported as a failure.
                Bitmap bitmap = BitmapFactory.decodeFile(targetPath);
                if (bitmap != null) {
                    callBack.getSuccess(bitmap);
                } else {
                    file.delete();
                    callBack.getFailure();
                }
            }
        });
    }

    /**
     * 图片的旋转角度（EXIF）
     */
    public static int readPictureDegree(String path) {
        try {
            // Only the three plain rotations are mapped; flipped or transposed orientations and a
            // missing tag give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF data cannot be read also counts as unrotated.
            return 0;
        }
    }

    /**
     * Returns a new, filtered bitmap rotated by degree, so at 90 a 100x50 bitmap becomes 50x100. A
     * null bitmap or a degree of 0 returns the input as it is. The input bitmap is not recycled.
     */
    public static Bitmap rotateToDegrees(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 是否平板：屏幕尺寸为 large 及以上
     */
    public static boolean isTabletDevice() {
        // The masked size is compared as a number: small 1, normal 2, large 3, xlarge 4.
        return (BaseApplication.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 缩略图地址（数据端口上的 thumbnail 接口）
     */
    public static String getThumbnailUrl(String docid, int width, int height, int quality) {
        // Values are concatenated as given, with no encoding; the scheme follows the stored https
        // setting.
        return (SharedPreference.https() ? "https" : "http") + "://" + SharedPreference.getDomain() + ":" + SharedPreference.getEfast()
                + "/api/efshttp/file?method=thumbnail&docid=" + docid + "&width=" + width + "&height=" + height + "&quality=" + quality
                + "&tokenid=" + SharedPreference.getTokenId() + "&userid=" + SharedPreference.getUserId();
    }
}
