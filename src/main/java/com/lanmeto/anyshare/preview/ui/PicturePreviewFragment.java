/*
 * Shows one picture of a swipeable preview list in a zoomable PhotoView. It picks the source in
 * this order: the item's local transfer copy, then the parent share's cached copy, then a
 * thumbnail downloaded into the preview cache at half the screen size. When the framework
 * re-creates the page, createView restores the position, list and callbacks from the arguments and
 * the host activity, and initViews then starts the load. After each attempt a new
 * PhotoViewAttacher wires tap and long-press to the listener. imageLoaded records whether display
 * began, so setUserVisibleHint can enable or disable loadCallback when the page becomes visible.
 */
package com.lanmeto.anyshare.preview.ui;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.preview.DocumentDownloader;
import com.lanmeto.anyshare.preview.PlayerControlListener;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.ShowErrorMsgUtils;
import com.lanmeto.libcommon.http.DownloadHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache.PreviewCache;
import com.lanmeto.modulebase.cache2.FilePreviewHistoryDb;
import com.lanmeto.modulebase.transport.TransportProviderHolder;


import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ValidFragment")
public class PicturePreviewFragment extends BaseFragment {

    /**
     * Index into items of the picture on this page. It is also kept in the arguments bundle so the
     * no-argument constructor path can recover it.
     */
    private int position;
    private ArrayList<ANObjectItem> items;
    private PlayerControlListener previewListener;
    private DocumentDownloader loadCallback;
    private PhotoView photoView;
    private ProgressBar progressBar;
    PhotoViewAttacher photoAttacher;
    /**
     * Set in initViews and cleared after the first handled download error, so each initViews
     * produces at most one error message and callback update.
     */
    private boolean loadFailed;
    /**
     * True once displayImage has started a load, false after a handled download error.
     * setUserVisibleHint reads it.
     */
    private boolean imageLoaded;

    /**
     * For the fragment manager, which re-creates the page after its activity is re-created (e.g. on
     * rotation); createView then takes the position from the arguments and the rest from the host.
     */
    public PicturePreviewFragment() {
    }

    /**
     * Only the position goes into the arguments. The list and callbacks are held in fields and are
     * lost on re-creation, which is why createView refetches them from the host.
     */
    public PicturePreviewFragment(int position, ArrayList<ANObjectItem> items, PlayerControlListener previewListener, DocumentDownloader loadCallback) {
        this.position = position;
        this.items = items;
        this.previewListener = previewListener;
        this.loadCallback = loadCallback;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    private void initPhotoAttacher() {
        photoAttacher = new PhotoViewAttacher(photoView);
        photoAttacher.update();
        // A tap calls onRelease. A long press calls onLoad and returns true so the press is
        // consumed.
        photoAttacher.setOnPhotoTapListener((view, x, y) -> previewListener.onRelease());
        photoAttacher.setOnLongClickListener(view -> {
            previewListener.onLoad();
            return true;
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // loadCallback is null until createView restores it on the no-argument path, and the hint
        // can arrive before that.
        if (isVisibleToUser && loadCallback != null) {
            loadCallback.setEnabled(imageLoaded);
        }
    }

    @Override
    protected View createView() {
        // A null items means the no-argument constructor ran. The cast requires the host to be
        // PicturePreviewActivity.
        if (items == null) {
            PicturePreviewActivity host = (PicturePreviewActivity) hostActivity;
            position = getArguments().getInt("position");
            items = host.fileList;
            previewListener = host;
            loadCallback = host.imageSaver;
        }
        View view = View.inflate(hostActivity, R.layout.fragment_picturepreview, null);
        photoView = (PhotoView) view.findViewById(R.id.iv_photo);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progressBar);
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Re-armed on every view creation so that a failure of this load is reported.
        loadFailed = true;
        loadImage(position, photoView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so a re-attached fragment does not reuse a stale one
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void loadImage(int position, PhotoView photoView) {
        final ANObjectItem current = items.get(position);
        ANObjectItem localItem = TransportProviderHolder.getInstance().getTransportProvider().findItemByTask(current);
        ANObjectItem shareItem = TransportProviderHolder.getInstance().getTransportProvider().findParentItem(current);
        // A local transfer copy wins over the share's cached copy. Both are displayed straight
        // from their cache paths without any network request.
        if (localItem != null) {
            String path = ObjectCache.getInstance().buildPath(localItem.docid, localItem.doctype, localItem.display, localItem.otag);
            displayImage(path, photoView);
        } else if (shareItem != null) {
            String path = PreviewCache.getInstance().buildPath(shareItem.docid, shareItem.doctype, shareItem.display, shareItem.otag);
            displayImage(path, photoView);
        } else {
            final String path = PreviewCache.getInstance().buildPath(current.docid, current.doctype, current.display, current.otag);
            // Without a passing network check nothing is loaded, and the progress bar stays
            // hidden.
            if (NetWorkCheckUtils.checkBeforeSendReq()) {
                WindowManager manager = hostActivity.getWindowManager();
                Point point = new Point();
                manager.getDefaultDisplay().getSize(point);
                // For example, a 1080x1920 screen requests a 540x960 thumbnail. The 75 is passed
                // through as given.
                int width = point.x / 2;
                int height = point.y / 2;

                String url = PublicStaticMethod.getThumbnailUrl(current.docid, width, height, 75);
                progressBar.setVisibility(View.VISIBLE);
                DownloadHelper.create().download(url, path, new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onProgress(long bytesRead, long totalBytes) {

                    }

                    @Override
                    public void onComplete(@NonNull String file) {
                        progressBar.setVisibility(View.GONE);
                        // The history entry is saved even when the fragment is no longer added.
                        new FilePreviewHistoryDb().save(current);
                        // The download can finish after the page has left its activity, so Glide
                        // is started only while the fragment is still added.
                        if (PicturePreviewFragment.this.isAdded()) {
                            displayImage(path, photoView);
                        }
                    }

                    @Override
                    public void onError(@NonNull Exception e) {
                        progressBar.setVisibility(View.GONE);
                        // The error drawable is set on every failure, even when loadFailed is
                        // already false and nothing else happens.
                        photoView.setImageResource(R.drawable.img_preview_error);
                        ApiException anyShareException = ApiException.handleException(e);
                        if (loadFailed) {
                            // A FileNotFoundException is reported as a path that is too long, and
                            // an IOException whose message starts with the quoted text as a name
                            // that is too long. Any other error keeps the code from
                            // handleException.
                            if (anyShareException.throwable instanceof FileNotFoundException) {
                                anyShareException.errorCode = ErrorCodeConstants.FILE_PATH_TOO_LONG;
                            } else if (anyShareException.throwable instanceof IOException &&
                                    anyShareException.throwable.getMessage() != null &&
                                    anyShareException.throwable.getMessage().startsWith("File name too long")) {
                                anyShareException.errorCode = ErrorCodeConstants.FILE_NAME_TOO_LONG;
                            }
                            ShowErrorMsgUtils.showPreviewErrorMsg(anyShareException.errorCode, current.docname,
                                    ValuesUtil.getString(R.string.picture_preview_fail));
                            // The attacher is rebuilt so that tap and long-press still work over
                            // the error image.
                            initPhotoAttacher();
                            imageLoaded = false;
                            if (getUserVisibleHint()) {
                                loadCallback.setEnabled(false);
                            }
                            loadFailed = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets up a fresh attacher and, if this page is visible, re-enables loadCallback after starting the image load.
     */
    private void displayImage(String path, PhotoView photoView) {
        // skipMemoryCache makes Glide decode from the path instead of its memory cache, and
        // dontAnimate replaces the placeholder without a transition.
        com.bumptech.glide.Glide.with(PicturePreviewFragment.this)
                .load(path)
                .placeholder(R.drawable.img_preview_placeholder)
                .error(R.drawable.img_preview_error)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(photoView);
        initPhotoAttacher();
        // This is set as soon as the request starts. A later Glide failure only shows the error
        // drawable and leaves this flag true.
        imageLoaded = true;
        if (getUserVisibleHint()) {
            loadCallback.setEnabled(true);
        }
    }

}
