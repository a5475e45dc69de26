/*
 * Launches the system camera, then previews the captured photo and uploads it to a destination
 * folder. onCreate reads the destination item from the intent or saved state, prepares the DCIM
 * directory and starts the capture with an output Uri for a timestamped file. onActivityResult
 * reads the photo back, applies its EXIF rotation, rewrites the file as JPEG, shows it in a
 * zoomable PhotoView and wires the upload button. The photo path and destination are saved if the
 * activity is recreated, so a result that arrives afterwards can still be handled.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.annotation.SuppressLint;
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.ANPictureInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.utils.AnyShareException;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.LoadingDialog;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.listener.ContinueListener;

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

@Route(path = "/file/UploadCameraActivity")
public class UploadCameraActivity extends AppCompatActivity {
    private PhotoView photoView;
    PhotoViewAttacher photoViewAttacher;
    private Button captureButton;

    private File photoFile;
    /**
     * Static and built in two steps: prepareImageDir sets the directory, then launchCamera appends
     * the file name, so the two must run in that order.
     */
    private static String imagePath;
    private Uri photoUri;
    private ANPictureInfo pictureInfo;



    private LoadingDialog progressDialog;
    private ANObjectItem destParent;

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three pure rotations are
     * recognised; mirrored orientations, a missing tag or an unreadable file all give 0.
     */
    private int readExifRotation(String filepath) {
        int rotate = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (rotate) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private void prepareImageDir() throws AnyShareException {
        if(!SdcardFileUtil.isSDCardAvailable()) {
            // Without external storage this throws, and onCreate closes the screen without
            // launching the camera.
            throw new AnyShareException(50000);
        }
        // Photos go into the DCIM directory on external storage; mkdirs creates it, with any
        // parents, when it is absent.
        File picDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        imagePath = picDir.getAbsolutePath() + "/";
    }

    @SuppressLint("SimpleDateFormat")
    private void launchCamera() {
        // The file name is the capture time formatted down to the second, followed by ".jpg".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        String imageName = dateFormat.format(new Date()) + ".jpg";
        imagePath += imageName;

        photoFile = new File(imagePath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断版本
        photoUri = Uri.fromFile(photoFile);
        if (Build.VERSION.SDK_INT >= 24) {        //如果在Android7.0以上,通过MediaStore插入获取Uri
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            photoUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // onActivityResult does not check request code 1; any OK result is treated as this
        // capture.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            pictureInfo = new ANPictureInfo();

            Bitmap bitmap = null;
            Bitmap saveBitmap = null;
            FileInputStream is = null;
            FileOutputStream fos = null;
            int orientation = 0;

            try {
                // When the camera wrote to EXTRA_OUTPUT it usually returns no "data" thumbnail, so
                // the full photo is read from photoFile. Otherwise the thumbnail bitmap from the
                // extras is used, and orientation stays 0.
                if ((data == null || data.getExtras() == null || data.getExtras().get("data") == null)
                        && SdcardFileUtil.isSDCardAvailable()) {
                    BitmapFactory.Options option = new BitmapFactory.Options();

                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels,
                    // so the next decode returns no bitmap.
                    option.inJustDecodeBounds = true;

                    orientation = readExifRotation(photoFile.getAbsolutePath());

                    bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), option);

                    // Chooses a sample size that brings the height near 300 px, rounding half up.
                    // A 4100 px height gives 13 with remainder 200; 200/300 is at least 0.5, so
                    // the size becomes 14. A height under 150 gives 0, which is clamped to 1.
                    int ratio = (int) (option.outHeight / 300f);
                    if (option.outHeight % 300 / 300f >= 0.5) {
                        ratio++;
                    }
                    option.inSampleSize = ratio > 0 ? ratio : 1;
                    option.inJustDecodeBounds = false;

                    saveBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), option);

                    is = new FileInputStream(photoFile.getAbsolutePath());
                    // Decodes the full-resolution image from the stream; this is the bitmap that
                    // gets rotated and written back to the file.
                    bitmap = BitmapFactory.decodeStream(is);
                } else if (data != null && data.hasExtra("data")) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                    saveBitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    // An OK result with neither a usable file nor a thumbnail closes the screen.
                    finish();
                    return;
                }
                // Opening the stream truncates photoFile, so the photo must already be fully
                // decoded above.
                fos = new FileOutputStream(photoFile);
                // Bitmap.compress writes no EXIF data, so the rotation is applied to the pixels
                // before the file is overwritten, or the orientation would be lost.
                bitmap = rotateBitmap(bitmap, orientation);
                saveBitmap = rotateBitmap(saveBitmap, orientation);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
            // These values are read after finally has closed the stream, so the size is that of
            // the rewritten file.
            pictureInfo.path = photoFile.getAbsolutePath();
            pictureInfo.size = photoFile.length();
            pictureInfo.name = photoFile.getName();

            // The layout is set only here; until a photo arrives, the activity has no content
            // view.
            setContentView(R.layout.activity_uploadcamera);
            photoView = (PhotoView) findViewById(R.id.camera_imageview);
            showPreview(pictureInfo.path, photoView);

            captureButton = (Button) findViewById(R.id.camera_btn);
            // The upload sends this single photo to destParent, the item read in onCreate.
            captureButton.setOnClickListener((View v) -> {
                ArrayList<UploadFileInfo> fileInfos = new ArrayList<>();
                fileInfos.add(pictureInfo);
                uploadFile(destParent, fileInfos);
            });

        } else {
            // RESULT_CANCELED closes the screen; any other result code that is not OK leaves it
            // open with no content.
            if (resultCode == RESULT_CANCELED) {
                this.finish();
            }
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Saved state takes precedence over the intent extras. After recreation while the camera
        // is open, the pending photo file is restored instead of launching the camera again.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        }
        // With neither saved state nor intent extras, nothing is set up and the camera is not
        // launched.
        if (bundle != null) {
            destParent = (ANObjectItem) bundle.getSerializable("destParentItem");
            progressDialog = new LoadingDialog(this);
            // Only saved state carries the photo path; intent extras never supply it.
            String savedPhotoPath = savedInstanceState != null ? savedInstanceState.getString("photoFilePath") : null;
            if (savedPhotoPath != null) {
                photoFile = new File(savedPhotoPath);
                return;
            }
            try {
                prepareImageDir();
            } catch (AnyShareException e) {
                finish();
                return;
            }
            launchCamera();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so its window does not outlive the activity.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the upload destination and the pending photo file if the activity is recreated
        // while the camera is open.
        outState.putSerializable("destParentItem", destParent);
        // A null pictureInfo means the camera result has not been handled yet, which is the only
        // case where the pending path is still needed.
        if (photoFile != null && pictureInfo == null) {
            outState.putString("photoFilePath", photoFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    private void showPreview(String uri, PhotoView imageView) {
        // Glide loads the file path asynchronously and shows the placeholder until decoding
        // finishes; dontAnimate skips the crossfade on the PhotoView.
        Glide.with(this).load(uri).placeholder(R.drawable.img_preview_placeholder).dontAnimate().into(imageView);

        // The attacher adds pinch-zoom and panning; update() makes it recompute for the image now
        // in the view.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.update();


    }

    /**
     * Rotates by alpha degrees clockwise, with filtering. The argument is recycled whenever a new
     * bitmap comes back, so callers must use only the returned value. createBitmap may return the
     * same instance for an identity matrix such as alpha 0, which is why the two bitmaps are
     * compared before recycling.
     */
    public Bitmap rotateBitmap(Bitmap origin, int alpha) {
        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        } catch (OutOfMemoryError oomError) {
            // 内存不足时返回原图
        }
        if (result == null) {
            result = origin;
        }
        if (origin != result) {
            origin.recycle();
        }
        return result;
    }

    private void uploadFile(ANObjectItem dir, ArrayList<UploadFileInfo> fileInfos) {
        // The progress dialog was created in onCreate. onError only hides it and keeps the screen
        // open, while onComplete also finishes the activity.
        UploadComponent.upload(this, dir, fileInfos, new ContinueListener() {
            @Override
            public void onStart() {
                progressDialog.setMessage(ValuesUtil.getString(R.string.uploading));
                progressDialog.show();
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                finish();
            }
        });

    }
}
