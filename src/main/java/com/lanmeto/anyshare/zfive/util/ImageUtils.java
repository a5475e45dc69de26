/*
 * Image and permission helpers. loadThumbnail serves a thumbnail from the disk cache on the
 * caller's thread when present; otherwise it queues a ThumbnailLoadTask on a shared pool that
 * downloads the file through FileClient. Both paths decode the file, correct its EXIF orientation
 * with getImageRotation and rotateBitmap, and report through ThumbnailCallback.
 * showPermissionDialog shows at most one permission prompt at a time using the static dialogShown
 * flag, and the remaining methods check permissions, file names and fingerprint readiness.
 */
package com.lanmeto.anyshare.zfive.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.KeyEvent;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {
    /**
     * Five core threads take the first tasks; while they are busy, up to six tasks wait in the
     * queue, then extra threads start up to 1000 in all, and idle extras end after one second. A
     * task arriving when all of these are full is rejected, and under the default policy execute
     * throws RejectedExecutionException in the caller.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 1000, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(6));
    /**
     * Keeps showPermissionDialog from stacking dialogs. The cancel button, the settings button and
     * the back key clear it, so a later call can show the dialog again.
     */
    private static boolean dialogShown = false;

    /**
     * Reads the EXIF orientation tag and turns it into a clockwise angle for rotateBitmap.
     */
    public static int getImageRotation(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to degrees; normal, flipped and transposed
            // orientations, and a file that cannot be read, all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * w and h are the requested thumbnail size, and dxQuality is passed through to the download.
     */
    public static void loadThumbnail(Context c, FileClient loader, Five_ANObjectItem item, String filePath, int w, int h, int dxQuality, ThumbnailCallback callback) {
        FileCacheManager f = new FileCacheManager(c);
        // use the cached file on disk if present
        boolean exist = f.cacheFileOnDiskExists(filePath);
        // A cached file is decoded synchronously on the calling thread.
        if (exist) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // If the file cannot be decoded, neither callback method runs and no download is
            // attempted.
            if (bitmap != null) {
                int r = getImageRotation(filePath);
                Bitmap rotateMap = rotateBitmap(bitmap, r);
                callback.getSuccess(rotateMap);
            }
            return;
        }


        // The task later decodes its download from the same filePath that was checked here.
        executor.execute(new ThumbnailLoadTask(c, w, h, dxQuality, loader, item, filePath, callback));
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {

        Matrix matrix = new Matrix();

        matrix.reset();

        matrix.setRotate(rotation);

        // The final true turns on bilinear filtering; a rotation of 90 or 270 swaps the output
        // width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean has_permission = false;
        // Asks the package manager whether this app's own package holds the permission.
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            has_permission = false;
        } else {
            has_permission = true;
        }
        return has_permission;
    }


    public static void showPermissionDialog(final Context context, final Activity activity, int type) {

        if (dialogShown) {
            return;
        }

        CommonDialog.Builder builder = new CommonDialog.Builder(context,
                -1, -1, context.getResources().getColor(R.color.icon_color), -1,
                null);

        String message = context.getResources().getString(
                R.string.dialog_permission_message_new);
        String title = context.getResources().getString(
                R.string.dialog_title_prompt);

        // Type 4 only swaps in the storage title; the message is the same for every type.
        if (type == 4) {
            title = context.getResources().getString(
                    R.string.dialog_storage_permission_title);
        }


        builder.setMessage(message);
        builder.setTitle(title);
        builder.setNegativeButton(
                context.getResources().getString(R.string.dialog_button_cancel),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogShown = false;
                        dialog.dismiss();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
        builder.setPositiveButton(
                context.getResources().getString(
                        R.string.dialog_peimission_setting),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogShown = false;
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Level 9 and up open this app's details screen by package URI, while the
                        // older branch names the settings component directly; NEW_TASK lets a
                        // non-activity context start it.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName",
                                    context.getPackageName());
                        }
                        context.startActivity(intent);
                        if (activity != null) {
                            // Both buttons finish the passed activity when it is not null, so
                            // declining or going to settings closes the screen that asked.
                            activity.finish();
                        }
                    }

                });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false leaves the back key unconsumed, so the dialog still handles it
                // and closes.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialogShown = false;
                    if (activity != null) {
                        activity.finish();
                    }
                }
                return false;
            }
        });
        // Touches outside cannot dismiss the dialog, since that path would skip the flag reset
        // done by the buttons and the back key.
        builder.setCanceledOnTouchOutside(false);
        builder.create().show();

        // Set only after show, so the early return above blocks repeat calls until one of the
        // listeners clears it.
        dialogShown = true;
    }


    /**
     * 检查名称是否合法
     */
    public static boolean isValidFileName(String name) {
        boolean isValid = true;
        char charArray[] = name.toCharArray();
        for (char c : charArray) {
            String s = Character.toString(c);
            // The class matches one of \ | / : ? * " < >; each character is tested on its own, so
            // "a:b" fails at ':' and an empty name passes.
            Pattern pattern = Pattern.compile("^[\\\\|/|:|?|*|\\\"|<|>]{1,65535}$");
            Matcher matcher = pattern.matcher(s);
            if (matcher.matches()) {
                isValid = false;
                return isValid;
            }
        }
        return isValid;
    }


    public static boolean isFingerprintAvailable(FingerprintManagerCompat fingerprintManagerCompat,Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Needs only the permission and the hardware; unlike isFingerprintReady, the lock screen
        // is not checked.
        if (fingerprintManagerCompat != null && fingerprintManagerCompat.isHardwareDetected()) {
            return true;
        }
        return false;
    }

    /**
     * Checks if fingerprint is ready to use. It basically checks for permission, lock screen security and
     * fingerprint hardware.
     *
     * @return ready status
     */
    @TargetApi(23)
    public static boolean isFingerprintReady(FingerprintManagerCompat fingerprintManagerCompat, KeyguardManager keyguardManager, Context context) {
        // Permission is checked first, so the keyguard and the hardware are never queried without
        // it.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (keyguardManager == null) {
            return false;
        }
        // A secure keyguard is required before the hardware is checked.
        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        }

        return fingerprintManagerCompat.isHardwareDetected();
    }


    /**
     * Holds everything one download needs so that it can run later on an executor thread.
     */
    private static class ThumbnailLoadTask implements Runnable {

        private Context context;
        private int reqWidth;
        private int reqHeight;
        /**
         * Receives the dxQuality argument of loadThumbnail and passes it through to
         * downloadThumbnail.
         */
        private int reqType;
        private FileClient loader;
        private Five_ANObjectItem item;
        private String filePath;
        private ThumbnailCallback callback;

        public ThumbnailLoadTask(Context context, int reqWidth, int reqHeight, int reqType, FileClient loader, Five_ANObjectItem item, String filePath, ThumbnailCallback callback) {
            this.context = context;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.reqType = reqType;
            this.loader = loader;
            this.item = item;
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        public void run() {

            try {
                // Without a network, or for an item whose drawable is neither the image icon nor
                // the video icon, the task ends without calling back.
                if (DeviceUtils.isNetworkAvailable(context)) {
                    if (item.getDrawable() == R.drawable.icon_img) {
                        // 图片缩略图
                        loader.downloadThumbnail(item.docid, reqWidth, filePath, reqHeight, reqType, new FileClient.ThumbnailCallback() {
                            @Override
                            public void onSuccess(String fileId) {
                                // Rejects a completion that reports a document id other than this
                                // task's item.
                                if (item == null || !item.docid.equals(fileId)) {
                                    callback.getFailure();
                                    return;
                                }

                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                // A download that cannot be decoded produces no callback at all.
                                if (bitmap != null) {
                                    // Applies the same EXIF correction as the cache path, so
                                    // cached and downloaded thumbnails come out with the same
                                    // orientation.
                                    int rotation = getImageRotation(filePath);
                                    Bitmap map = rotateBitmap(bitmap, rotation);
                                    callback.getSuccess(map);
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage, Exception ex, FileInfo fileInfo) {
                                callback.getFailure();
                            }
                        });
                    } else if (item.getDrawable() == R.drawable.icon_video) {
                        // 视频缩略图

                        loader.downloadPlayThumbnail(item.docid, filePath, new FileClient.ThumbnailCallback() {
                            @Override
                            public void onSuccess(String fileId) {
                                // Same id check as on the image path.
                                if (item == null || !item.docid.equals(fileId)) {
                                    callback.getFailure();
                                    return;
                                }
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                if (bitmap != null) {
                                    int rotation = getImageRotation(filePath);
                                    Bitmap map = rotateBitmap(bitmap, rotation);
                                    callback.getSuccess(map);
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage, Exception ex, FileInfo fileInfo) {
                                callback.getFailure();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while starting a download is reported as a failure.
                callback.getFailure();
            }
        }

    }


    /**
     * getSuccess receives the rotated bitmap; getFailure carries no reason.
     */
    public interface ThumbnailCallback {
        void getSuccess(Bitmap bitmap);

        void getFailure();
    }

}
