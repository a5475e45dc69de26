/*
 * Shows one picture of a preview pager in a zoomable PhotoView and slides the host's top bar in
 * and out when the picture is tapped. The items, position, file client and top bar come from the
 * long constructor; if the fragment manager re-creates the page through the empty constructor,
 * createView reads them from the host activity and takes the position from the arguments. initData
 * loads the picture once, and onFragmentVisible loads it again each time the page becomes visible.
 * loadItem prefers a downloaded copy, then a cached one, and otherwise downloads a half-screen
 * thumbnail whose callback shows it. A shown top bar hides itself after hideDelayMillis through
 * hideRunnable posted on the handler.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.preview.history.FilePreviewHistoryDb;
import com.lanmeto.anyshare.zfive.global.ErrorMessageHelper;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.common.ImageCache;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Context, position, items, client and top bar reach this fragment through its constructor, which is
 * why this lint check is suppressed, or, when the fragment manager re-creates it, from its host.
 */
@SuppressLint("ValidFragment")
public class Five_PicturePreviewFragment extends Five_BaseFragment {

    /*图片控件*/
    private PhotoView photoView;
    /**
     * Replaced with a new attacher each time showImage runs, so only the latest one handles taps.
     */
    PhotoViewAttacher photoViewAttacher;

    // 获取图片失败时只弹一次提示
    boolean showErrorToast;

    /** 隐藏顶部栏的延迟 */
    private int hideDelayMillis = 5000;

    /**
     * Bound to the looper of the thread that creates the fragment; it only carries hideRunnable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * toggleTopBar cancels this runnable whenever it hides the bar, so it only fires while the bar
     * is still showing, and then it hides the bar.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            toggleTopBar();
        }
    };
    /**
     * Also cast to Activity in loadItem to read the screen size, so it must be an activity.
     */
    Context context;
    private int position;//图片在集合中的位置
    private String path;
    ArrayList<Five_ANObjectItem> items;
    private FileClient thumbnailLoader;
    RelativeLayout topBar;
    /**
     * Created lazily on the first loadItem call and then reused.
     */
    private FileCacheManager urlHelper;

    ProgressBar progressBar;

    /**
     * For the fragment manager, which re-creates the page after its activity is re-created (e.g. on
     * rotation); createView then takes the position from the arguments and the rest from the host.
     */
    public Five_PicturePreviewFragment() {
    }

    /**
     * The position is also put in the arguments, because after re-creation only the arguments
     * survive; createView reads it back from there.
     */
    public Five_PicturePreviewFragment(Context context, int i, ArrayList<Five_ANObjectItem> items, String path, FileClient fileClient, RelativeLayout topBar){
        this.context = context;
        this.position = i;
        this.items=items;
        this.path=path;
        this.thumbnailLoader = fileClient;
        this.topBar=topBar;
        Bundle arguments = new Bundle();
        arguments.putInt("position", i);
        setArguments(arguments);
    }
    /**
     * 显示隐藏顶部栏
     */
    private void toggleTopBar() {
        // The bar stays VISIBLE while the leave animation plays and only becomes GONE when it
        // ends, so a tap during that animation takes this branch again and restarts it.
        if (topBar.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideRunnable);
            topBar.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_top);
            animation.setAnimationListener(new HideTopBarAnimationListener());
            topBar.startAnimation(animation);
        } else {
            // Showing restarts the auto-hide timer; with hideDelayMillis at 5000, the bar hides 5
            // seconds after it was last shown unless it is tapped first.
            topBar.setVisibility(View.VISIBLE);
            topBar.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_top);
            topBar.startAnimation(animation);
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, hideDelayMillis);
        }
    }
    /**
     * A listener that does nothing, so subclasses override only the callbacks they need.
     */
    class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    class HideTopBarAnimationListener extends EmptyAnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            // Hiding is deferred to the end of the animation so the slide-out stays visible.
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createView() {
        // A null items list means the empty constructor was used, so the state comes from the
        // host, which must be a Five_PicturePreviewActivity or the cast throws.
        if (items == null) {
            Five_PicturePreviewActivity host = (Five_PicturePreviewActivity) activity;
            context = host;
            position = getArguments().getInt("position");
            items = host.items;
            path = host.from;
            thumbnailLoader = host.requestParams;
            topBar = host.rl_top_tab;
        }
        View view = View.inflate(activity, R.layout.zfive_fragment_picturepreview, null);
        photoView = (PhotoView) view.findViewById(R.id.iv_photo);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progressBar);//显示进度条
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private child fragment manager field after detaching;
            // if that field is missing or cannot be written, detaching fails with a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Glide shows the placeholder until the image arrives; both listener methods return false, so
     * Glide still applies the result or the error to the view after the progress bar is hidden.
     */
    final void showImage(final String url, final PhotoView photoView) {

        //初始化加载图片
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.img_preview_placeholder)
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.INVISIBLE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .into(photoView);

        // The attacher is made right after the load starts, and update lets it take account of the
        // drawable now in the view.
        photoViewAttacher = new PhotoViewAttacher(photoView);
        photoViewAttacher.update();
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                toggleTopBar();
            }
        });

    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Re-armed each time the page becomes visible, so a failed thumbnail shows at most one
        // error message per visibility.
        showErrorToast = true;
        loadItem(position, photoView);
    }

    @Override
    protected void initData() {
        super.initData();

        loadItem(position, photoView);
    }

    /**
     * Order of preference: an item found by DownloadManager.findItem shows its document path, then
     * a cached item shows its preview path, and otherwise a thumbnail is downloaded to the preview
     * path.
     */
    private void loadItem(final int position, final PhotoView photoView) {
        if (urlHelper == null) {
            urlHelper = new FileCacheManager(context);
        }

        final Five_ANObjectItem item = DownloadManager.getInstance().findItem(items.get(position));
        final Five_ANObjectItem cachedItem = DownloadManager.getInstance().getCachedItem(items.get(position));

        if (item != null) {
            showImage(urlHelper.getAbsoluteDocumentPath(item), photoView);
        } else if (cachedItem != null) {
            // 展示缓存的文件
            showImage(urlHelper.getAbsolutePreviewPath(cachedItem), photoView);
        } else {// 打开缩小图
            // The thumbnail is written to this path, and the callback shows the same path once the
            // download succeeds.
            String url = urlHelper.getAbsolutePreviewPath(items.get(position));
            // When offline, no request is made and nothing more is done to the view.
            if(NetworkUtils2.isNetworkAvailable(context)){
                WindowManager wm=((Activity)context).getWindowManager();
                // Requests half the display size; for example, a 1080 by 1920 display asks for a
                // 540 by 960 thumbnail.
                int width = wm.getDefaultDisplay().getWidth()/2;
                int height = wm.getDefaultDisplay().getHeight()/2;

                thumbnailLoader.downloadThumbnail(
                        items.get(position).docid,
                        75,
                        url,
                        width,
                        height,
                        new ThumbnailLoadCallback(this, position, url, photoView)
                );
            }


        }
    }

    /**
     * Keeps the fragment, the position, the target path and the view so that the result can be
     * matched and shown after the asynchronous download.
     */
    static class ThumbnailLoadCallback implements FileClient.ThumbnailCallback {
        final Five_PicturePreviewFragment fragment;
        final int position;
        final String path;
        final PhotoView photoView;

        ThumbnailLoadCallback(Five_PicturePreviewFragment fragment, int position, String path, PhotoView photoView) {
            this.fragment = fragment;
            this.position = position;
            this.path = path;
            this.photoView = photoView;
        }

        @Override
        public void onSuccess(String taskId) {
            // A result counts only if its task id equals the docid of the item still at this
            // position; others are ignored. A success is recorded in the preview history even if
            // the page is gone, but it is shown only while the fragment is still added.
            if (fragment.items.get(position) != null && fragment.items.get(position).docid.equals(taskId)) {
                FilePreviewHistoryDb filePreviewHistoryDb = new FilePreviewHistoryDb(fragment.context);
                filePreviewHistoryDb.insert(fragment.items.get(position));

                if (fragment.isAdded()) {
                    fragment.showImage(path, photoView);
                }
            }
        }

        @Override
        public void onFailure(String taskId, Exception e, FileInfo info) {
            if (fragment.items.get(position) != null && fragment.items.get(position).docid.equals(taskId)) {
                // Replaces the picture with the error image; the message uses info.kind, so the
                // callback expects a non-null info.
                fragment.progressBar.setVisibility(View.INVISIBLE);
                photoView.setImageResource(R.drawable.img_preview_error);
                if (fragment.showErrorToast) {
                    ErrorMessageHelper.showErrorWithDetail(fragment.context, info.kind, fragment.items.get(position).docname, ResourceUtil.getString(R.string.picture_preview_fail, fragment.context));
                    fragment.showErrorToast = false;
                }
            }
        }
    }

    /**
     * 加载本地图片
     */
    private void loadLocalImage(String path,final PhotoView photoView){
        // Decodes the file within a 480 by 700 bound; on success it sets the bitmap and attaches a
        // tap handler like showImage does, and on failure it shows the error image and a toast.
        // Exceptions and OutOfMemoryError thrown by the call are caught and ignored.
        try {
            ImageCache.loadBitmap(path, 480, 700, new ImageCache.ImageLoadCallback() {
                @Override
                public void onImageLoadingComplete(Bitmap bitmap) {
                    progressBar.setVisibility(View.INVISIBLE);
                    photoView.setImageBitmap(bitmap);
                    photoViewAttacher = new PhotoViewAttacher(photoView);
                    photoViewAttacher.update();
                    photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            toggleTopBar();
                        }
                    });
                }
                @Override
                public void onLoadFailed() {
                    progressBar.setVisibility(View.INVISIBLE);
                    photoView.setImageResource(R.drawable.img_preview_error);
                    ToastUtils2.showToastSafely(context, R.string.picture_preview_fail);
                }
            });
        }catch (Exception e){

        }catch (OutOfMemoryError o){

        }
    }

}
