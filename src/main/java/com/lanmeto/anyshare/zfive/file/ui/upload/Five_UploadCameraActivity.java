/*
 * Takes a photo with the system camera into a JPEG under DCIM named from the current time,
 * corrects its rotation, previews it and returns it to the caller. onCreate prepares the folder
 * and launches the capture intent, and onActivityResult decodes the image, rotates it by its EXIF
 * orientation and re-encodes it into the same file. It then shows a zoomable Glide preview, and
 * the button returns a one-item list with result code 2201. photoFile links launch and result and
 * is kept in the saved state while capture is pending.
 */
package com.lanmeto.anyshare.zfive.file.ui.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANPictureInfo;
import com.lanmeto.libcommon.utils.AnyShareException;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Five_UploadCameraActivity extends Activity {
    private Button captureButton;
    private PhotoView photoView;
    /**
     * Adds pinch zoom to photoView; it is created in showPreview.
     */
    PhotoViewAttacher attacher;

    /**
     * Static and shared by all instances; prepareSaveDir sets it to the DCIM folder path with a
     * trailing slash, and launchCamera appends the file name to it.
     */
    private static String saveDir;
    /**
     * Stays null until a capture result arrives; onSaveInstanceState uses that to tell that
     * capture is still pending.
     */
    private Five_ANPictureInfo pictureInfo;

    private File photoFile;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // After recreation while the camera is open, the pending photo file is restored instead of
        // launching the camera again.
        if (savedInstanceState != null && savedInstanceState.getString("photoFilePath") != null) {
            photoFile = new File(savedInstanceState.getString("photoFilePath"));
            return;
        }
        try {
            // Without mounted external storage the camera is never launched and the screen closes.
            prepareSaveDir();
        } catch (AnyShareException e) {
            finish();
            return;
        }

        launchCamera();
    }

    @SuppressLint("SimpleDateFormat")
    private void launchCamera() {
        // The file name is the time to the second in the pattern yyyy-MM-dd HHmmss, followed by
        // .jpg.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        String timestamp = timeStampFormat.format(new Date());
        saveDir = saveDir + timestamp + ".jpg";

        photoFile = new File(saveDir);
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = Uri.fromFile(photoFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }

        photoIntent.putExtra("orientation", 0);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // onActivityResult ignores this request code and switches only on the result code.
        startActivityForResult(photoIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                pictureInfo = new Five_ANPictureInfo();

                // The rotation stays 0 when the small bitmap from the "data" extra is used.
                int digree = 0;

                Bitmap photoBitmap = null;
                Bitmap previewBitmap = null;
                FileOutputStream out = null;
                FileInputStream fileInputStream = null;
                try {
                    // A null intent, or one without a "data" bitmap, means the camera wrote the full
                    // image to EXTRA_OUTPUT.
                    // Otherwise the small "data" bitmap is used and the rotation stays 0.
                    if ((data == null || data.getExtras() == null || data.getExtras().get("data") == null)
                            && FileCacheManager.isExternalStorageMounted()) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // This first decode reads only the image dimensions; no pixels are loaded.
                        opts.inJustDecodeBounds = true;
                        // EXIF is read before the file is overwritten by the re-encode further
                        // down.
                        digree = readExifRotation(photoFile.getAbsolutePath());
                        BitmapFactory.decodeFile(photoFile.getAbsolutePath(), opts);
                        // sample the preview down to roughly 300px height, rounding to the nearest step
                        int scaleDown = (int) (opts.outHeight / 300.0f);
                        if (opts.outHeight % 300 / 300.0f >= 0.5) {
                            scaleDown++;
                        }
                        // For example, a height of 3200 gives 10, and the remainder 200/300 ≈ 0.67
                        // raises it to 11; heights under 150 give 0, which is clamped to 1.
                        opts.inSampleSize = scaleDown > 0 ? scaleDown : 1;
                        opts.inJustDecodeBounds = false;
                        previewBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), opts);
                        fileInputStream = new FileInputStream(photoFile.getAbsolutePath());
                        photoBitmap = BitmapFactory.decodeStream(fileInputStream);
                    } else if (data != null && data.hasExtra("data")) {
                        photoBitmap = (Bitmap) data.getExtras().get("data");
                        previewBitmap = (Bitmap) data.getExtras().get("data");
                    } else {
                        finish();
                        return;
                    }
                    // Opening the stream truncates photoFile, which is safe only because the full
                    // image was already decoded into photoBitmap.
                    out = new FileOutputStream(photoFile);
                    photoBitmap = rotateBitmap(photoBitmap, digree);
                    previewBitmap = rotateBitmap(previewBitmap, digree);
                    // The saved pixels are already rotated, so the JPEG shows upright without
                    // relying on an orientation tag.
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                // fileName receives the absolute path and filePath the bare name; the preview
                // loads from fileName.
                pictureInfo.fileName = photoFile.getAbsolutePath();
                pictureInfo.fileSize = photoFile.length();
                pictureInfo.filePath = photoFile.getName();


                // The layout is set only once a photo has been taken; until then the activity has
                // no content view.
                setContentView(R.layout.zfive_activity_uploadcamera);
                photoView = (PhotoView) findViewById(R.id.camera_imageview);

                showPreview(pictureInfo.fileName, photoView);

                captureButton = (Button) findViewById(R.id.camera_btn);
                captureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Five_ANPictureInfo> list = new ArrayList<Five_ANPictureInfo>();
                        list.add(pictureInfo);
                        Intent intent = new Intent(Five_UploadCameraActivity.this,
                                Five_MainActivity.class);
                        Bundle bd = new Bundle();
                        bd.putSerializable("selectdata", list);
                        intent.putExtra("selectbundle", bd);
                        // The caller gets the list under "selectdata" inside the "selectbundle"
                        // bundle, with result code 2201.
                        setResult(2201, intent);
                        finish();
                    }
                });
                break;
            case RESULT_CANCELED:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the pending photo file if the activity is recreated while the camera is open.
        if (photoFile != null && pictureInfo == null) {
            outState.putString("photoFilePath", photoFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void prepareSaveDir() throws AnyShareException {
        if (!FileCacheManager.isExternalStorageMounted()) {
            throw new AnyShareException(50000);
        }
        // The folder is DCIM under the external storage root and is created if it is missing.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        saveDir = dir.getAbsolutePath() + "/";
    }

    private void showPreview(String path, PhotoView view) {
        // Glide loads the file asynchronously, shows the placeholder meanwhile and scales the
        // image to fit; the attacher then enables zoom and pan.
        Glide.with(this).load(path).placeholder(R.drawable.img_preview_placeholder).fitCenter().into(view);
        attacher = new PhotoViewAttacher(view);
        attacher.update();
    }

    /**
     * Maps EXIF orientation to 90, 180 or 270 degrees; every other value, including flips, and any
     * read error give 0.
     */
    private int readExifRotation(String filepath) {
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filepath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) { // 读取图像旋转信息
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return degree;
    }

    /**
     * Returns a filtered copy rotated by degrees and recycles the input, so callers must use only
     * the returned bitmap. If memory runs out, the input is returned as it is. With 0 degrees
     * Android may return the same object, and the identity check then keeps it from being
     * recycled.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);

        // Perform rotation
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
            // We have no memory to rotate. Return the original bitmap.
        }

        if (rotatedBitmap == null)
            rotatedBitmap = bitmap;

        if (bitmap != rotatedBitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

}
