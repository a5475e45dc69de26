/*
 * Displays a QR code for a share link together with the item's name, size and icon, and can save
 * the code card as a PNG. initView starts QR rendering on a background thread, fills the name and
 * size from intent extras, and picks an icon from the name and a folder-or-file choice. It then
 * loads a thumbnail asynchronously into the same icon view. QRCodeShareActivity_ViewBinding fills
 * the annotated fields and routes the back and save clicks to onClickView. Saving captures
 * ll_save_to_image as a bitmap, writes it under the default download place and asks the media
 * scanner to index it.
 */
package com.lanmeto.anyshare.share.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 生成二维码并显示,点击保存二维码到本地相册
 */
public class QRCodeShareActivity extends BaseActivity {

    @BindView(R.id.ll_save_to_image)
    public LinearLayout ll_save_to_image;
    @BindView(R.id.iv_qrcode_image)
    public ImageView iv_qrcode_image;
    @BindView(R.id.iv_fileicon)
    public ImageView iv_fileicon;
    @BindView(R.id.astv_filename)
    public ASTextView astv_filename;
    @BindView(R.id.tv_filesize)
    public TextView tv_filesize;

    /**加载二维码*/
    public void loadQrCodeImage(){
        String shareUrl =getIntent().getStringExtra("ShareUrl");
        // Runs off the UI thread. QrCodeRenderTask posts back to the UI thread only when
        // generation succeeds, so a failed encode leaves the image view empty.
        new Thread(new QrCodeRenderTask(this, shareUrl)).start();
    }

    /**返回键*/
    @Override
    public void onBackPressed() {
        // Finishes and applies the transition override before handing over to the default back
        // handling.
        finish();
        overridePreviousTransition();
        super.onBackPressed();
    }

    @OnClick({R.id.ll_qrcode_back, R.id.astv_save_qrcode})
    public void onClickView(View view){
        switch (view.getId()){
            case R.id.ll_qrcode_back:
                onBackPressed();
                break;
            case R.id.astv_save_qrcode:
                // A null capture, meaning no drawing cache, skips saving without any message.
                Bitmap bmp= captureView(ll_save_to_image);
                if (bmp != null) {
                    saveQrCodeImage(activityContext, bmp);
                }
                break;
        }
    }
    private Bitmap captureView(View view) {
        // 开启允许绘制缓存
        view.setDrawingCacheEnabled(true);
        // 需要手动调用buildDrawingCache生成缓存bitmap
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache();
        Bitmap ret = null;
        if (null != bitmap) {
            // Copies the cache bitmap because the next line releases the drawing cache, and the
            // cache would then no longer back the returned bitmap.
            ret = Bitmap.createBitmap(bitmap);
            // 销毁view的缓存布局
            view.setDrawingCacheEnabled(false);
        }
        return ret;
    }
    @Override
    public void initView() {
        loadQrCodeImage();
        String shareName = getIntent().getStringExtra("ShareName");
        astv_filename.setText(shareName);
        // Defaults to -1 when the extra is absent. Only sizes above -1 are shown, and -1 also
        // selects the folder icon through the boolean below.
        long size =  getIntent().getLongExtra("Size", -1);
        String text = SdcardFileUtil.FormetFileSize(size);
        if (size > -1) {
            tv_filesize.setText(text);
        }
        // The second argument is true exactly when size is -1 or lower, for example -1 gives true
        // and 0 gives false.
        int iconid = SdcardFileUtil.getFileDrawable(shareName,size>-1?false:true);
        iv_fileicon.setImageResource(iconid);
        final ANObjectItem object = (ANObjectItem) getIntent().getSerializableExtra("ANObjectItem");
        final String thumbnailPath = ThumbnailCache.getInstance().buildPath(object.docid, object.doctype, object.display, object.otag);
        // Tags the view with the thumbnail path so the callback only applies a bitmap while the
        // view still expects that path.
        iv_fileicon.setTag(thumbnailPath);
        PublicStaticMethod.getThumbnailBitmap(activityContext, object, thumbnailPath, 50, 150, 150, new PublicStaticMethod.IGetThumbnailBitmapCallBack() {
            @Override
            public void getSuccess(Bitmap bitmap) {
                try {
                    if (thumbnailPath.equals(iv_fileicon.getTag())) {
                        if(bitmap!=null){
                            iv_fileicon.setImageBitmap(bitmap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getFailure() {

            }
        });
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_share_qrcode,null);
    }

    /**
     *保存到本地相册
     */
    private void saveQrCodeImage(Context context, Bitmap bitmap) {
        // The current time in milliseconds becomes the file name; for example, 1234567 gives
        // "1234567.png".
        String fileName = Calendar.getInstance().getTimeInMillis() + ".png";
        String file_path = SharedPreference.getDefaultDownloadPlace() + File.separator + fileName;
        File file = new File(file_path);
        try {
            // When no SD card is available, nothing is written and no toast appears, but the media
            // scan below still runs for the path.
            if (SdcardFileUtil.isSDCardAvailable()){
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                ToastUtils.showMessage(R.string.share_qrcode_save_success);
            }
        } catch (IOException e) {
            // Write errors are only printed, and no failure toast is shown.
            e.printStackTrace();
        }
        scanMediaFile(file_path);
    }
    private void scanMediaFile(String filePath) {
        // Broadcasting this request asks the system media scanner to index the new PNG so it
        // appears in the gallery.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        activityContext.sendBroadcast(scanIntent);
    }
}
