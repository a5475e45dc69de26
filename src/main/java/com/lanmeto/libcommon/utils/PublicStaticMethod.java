package com.lanmeto.libcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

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
        if (serverVersion.length() > 0) {
            String[] arrVersion = serverVersion.split("\\.");
            if (arrVersion[0].length() > 0) {
                serverV = Integer.parseInt(arrVersion[0]);
            }
        }
        return serverV < 7;
    }

    public interface IGetThumbnailBitmapCallBack {
        void getSuccess(Bitmap bitmap);

        void getFailure();
    }

    /**
     * 取缩略图：本地缓存有则直接解码，否则从服务器下载到 path 后解码（仅图片、视频）
     */
    public static void getThumbnailBitmap(final Context context, ANObjectItem item, final String path, int quality, final int width, final int height, final IGetThumbnailBitmapCallBack callBack) {
        if (new File(path).exists()) {
            callBack.getSuccess(BitmapFactory.decodeFile(path));
            return;
        }
        int drawable = item.getDrawable();
        if (drawable != com.lanmeto.libcommon.R.drawable.icon_img && drawable != com.lanmeto.libcommon.R.drawable.icon_video) {
            callBack.getFailure();
            return;
        }
        new File(path).getParentFile().mkdirs();
        new FileClient(context, SharedPreference.getUserId(), SharedPreference.getTokenId(), SharedPreference.getDomain(), SharedPreference.getEfast())
                .downloadThumbnail(item.docid, 0, path, width, height, new FileClient.ThumbnailCallback() {
                    @Override
                    public void onSuccess(String objId) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            callBack.getSuccess(bitmap);
                        } else {
                            callBack.getFailure();
                        }
                    }

                    @Override
                    public void onFailure(String objId, Exception e, FileInfo errorInfo) {
                        callBack.getFailure();
                    }
                });
    }

    /**
     * 图片文件的EXIF旋转角度（0、90、180、270）
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 按角度旋转图片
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
     * 文件名不能含有 \ / : * ? " < > |
     */
    public static boolean isFileNamesLegal(String name) {
        return !name.matches(".*[\\\\/:*?\"<>|].*");
    }
}
