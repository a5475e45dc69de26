/*
 * Pages through a list of images with a ViewPager, one PicturePreviewFragment per page, starting
 * at the entry that matches the intent's file. Fragments call back through PlayerControlListener:
 * onLoad dims the window and shows a bottom popup with save and cancel, and onRelease toggles the
 * top bar with an animation and schedules it to hide. currentIndex, kept in step by
 * PageChangeListener, selects the file the save action downloads. The list is a shared static
 * cache, cleared when the screen finishes; Glide's disk cache is also cleared on a worker thread.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.viewpager.Five_HackyViewPager;
import com.lanmeto.anyshare.preview.DocumentDownloader;
import com.lanmeto.anyshare.preview.PlayerControlListener;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.thread.WorkThread;
import com.lanmeto.modulebase.cache.PreviewCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.constant.IntentConstant;

import java.util.ArrayList;

/**
 * 图片预览页面
 */
@Route(path = "/file/PicturePreviewActivity")
public class PicturePreviewActivity extends BaseActivity implements PlayerControlListener {

    /**
     * Passed to every page fragment and also used by the popup's save action.
     */
    DocumentDownloader imageSaver;
    /**
     * Points at this activity and is handed to each fragment for its load and release callbacks.
     */
    private PlayerControlListener previewCallback;
    private View bottomPopView;
    private PopupWindow bottomPopup;
    private MessageHandler uiHandler;

    /**
     * The same list object as the shared static cache, read by the adapter and by
     * PageChangeListener.
     */
    ArrayList<ANObjectItem> fileList;
    @BindView(R.id.rl_top_tab)
    public RelativeLayout rl_top_tab;
    @BindView(R.id.viewpager)
    public Five_HackyViewPager viewPager;
    private ANObjectItem currentItem;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    /**
     * Fragments by page position, filled in getItem and emptied in destroyItem.
     */
    private SparseArray<PicturePreviewFragment> fragmentCache;
    private String originalPath;
    private String fromSource;
    CommonHistoryStore fileRecorder;
    /**
     * Position of the page being shown; the popup's save action uses it.
     */
    int currentIndex = 0;

    @Override
    public void initView() {
        this.uiHandler = new MessageHandler();
        this.fragmentCache = new SparseArray<>();
        this.imageSaver = new DocumentDownloader(activityContext);
        previewCallback = this;
        fileRecorder = new CommonHistoryStore();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            this.currentItem = (ANObjectItem) extras.getSerializable("file");
            // The list comes from a shared static cache, and onDestroy clears that same list once finishing.
            this.fileList = IntentConstant.Companion.getCachedItems();
            this.fromSource = extras.getString("from");
            this.originalPath = extras.getString("originalPath");

            if (fileList != null) {
                this.viewPager.setCurrentItem(fileList.size());
            }
            currentIndex = 0;
            // Finds the start page: entries without an otag match on docid and name, and entries
            // with one must also match the otag. When several match, the last one wins; with no
            // match the index stays 0. E.g. a list A, B, C opened on B gives 1.
            for (int i = 0; i < this.fileList.size(); i++) {
                ANObjectItem temp = this.fileList.get(i);
                if (temp.otag == null) {
                    if (this.currentItem.docid.equals(temp.docid) && this.currentItem.docname.equals(temp.docname)) {
                        currentIndex = i;
                    }
                } else {
                    if (this.currentItem.docid.equals(temp.docid) && this.currentItem.otag.equals(temp.otag) && this.currentItem.docname.equals(temp.docname)) {
                        currentIndex = i;
                    }
                }
            }
            this.viewPager.setAdapter(new PreviewPagerAdapter(getSupportFragmentManager()));
            // Keeps one page on each side of the current page alive.
            this.viewPager.setOffscreenPageLimit(1);
            this.viewPager.setCurrentItem(currentIndex);

            // The title and history entry for the first page are set here, because the page change
            // listener is added only after the start page is chosen.
            tv_title.setText(fileList.get(currentIndex).docname);
            if (fileList.get(currentIndex) != null) {
                fileRecorder.insert(fileList.get(currentIndex));
            }

            viewPager.addOnPageChangeListener(new PageChangeListener(this));

            // 初始化底部popView
            bottomPopView = View.inflate(activityContext, R.layout.ll_picturepreview_bottom_pop, null);
            bottomPopView.findViewById(R.id.ll_picture_preview_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the image on the page shown, not the one the screen was opened with.
                    imageSaver.download(fileList.get(currentIndex));
                    bottomPopup.dismiss();
                }
            });
            bottomPopView.findViewById(R.id.ll_picture_preview_save_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopup.dismiss();
                }
            });
            // 底部popupwindow
            if (bottomPopup == null) {
                // A focusable popup with a background drawable, so a touch outside dismisses it.
                bottomPopup = new PopupWindow(bottomPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                bottomPopup.setOutsideTouchable(true);
                bottomPopup.setFocusable(true);
                bottomPopup.setBackgroundDrawable(new ColorDrawable());
                bottomPopup.setAnimationStyle(R.style.popwindow_frombottom_animation);
            }

            bottomPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            bottomPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full window opacity when the popup is dismissed, undoing onLoad's
                    // dimming.
                    WindowManager.LayoutParams layoutParams = getWindow()
                            .getAttributes();
                    layoutParams.alpha = 1.0f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(layoutParams);
                }
            });
        }
    }

    /**
     * 变暗背景并显示底部弹窗
     */
    @Override
    public void onLoad() {
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        // Dims the window to half opacity while the bottom popup is shown.
        layoutParams.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
        bottomPopup.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 处理顶部栏的显示和消失
     */
    @Override
    public void onRelease() {
        // A visible bar first cancels its pending auto-hide, then plays the leave animation; the
        // listener sets it GONE when the animation ends.
        if (rl_top_tab.getVisibility() == View.VISIBLE) {
            uiHandler.removeCallbacks(hideTopTabRunnable);
            rl_top_tab.clearAnimation();
            Animation topAnimation = AnimationUtils.loadAnimation(activityContext, R.anim.option_leave_from_top);
            topAnimation.setAnimationListener(new HideTopTabAnimationListener(this));
            rl_top_tab.startAnimation(topAnimation);
        } else {
            // A hidden bar is shown with the entry animation, and any earlier hide is replaced by
            // a new one after hideDelayMillis. That runnable calls onRelease again, which then
            // takes the hide branch.
            rl_top_tab.setVisibility(View.VISIBLE);
            rl_top_tab.clearAnimation();

            Animation topAnimation = AnimationUtils.loadAnimation(activityContext, R.anim.option_entry_from_top);
            rl_top_tab.startAnimation(topAnimation);

            //  隐藏择时处理
            uiHandler.removeCallbacks(hideTopTabRunnable);
            uiHandler.postDelayed(hideTopTabRunnable, hideDelayMillis);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePreviousTransition();
    }


    @OnClick(R.id.ll_back)
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }



    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_picturepreview, null);
        viewPager = new Five_HackyViewPager(activityContext);
        return view;
    }

    /**
     * 删除当前文件的预览缓存
     */
    private void recordAccess() {
        if (currentItem != null) {
            PreviewCache previewCache = PreviewCache.getInstance();
            previewCache.deleteFile(currentItem.docid, currentItem.doctype, currentItem.display, currentItem.otag);
        }
    }

    @Override
    protected void onDestroy() {
        currentItem = null;
        fragmentCache = null;
        // Clears the shared static list once the screen is closed, so any other reader of
        // getCachedItems sees it empty afterwards; a screen re-created (e.g. on rotation) reads it again.
        if (isFinishing()) {
            IntentConstant.Companion.getCachedItems().clear();
        }
        // Glide's disk cache must be cleared off the main thread, so the call is posted to the
        // worker thread.
        WorkThread.getInstance().post(() -> com.bumptech.glide.Glide.get((Context) this).clearDiskCache());
        super.onDestroy();
    }

    /**
     * 用于延时隐藏顶部栏的Handler
     */
    private static class MessageHandler extends Handler {

        /**
         * Adds nothing to Handler; it is used only to post and remove the delayed hide runnable.
         * Being created in initView, it runs on the main thread's looper.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * 图片预览适配器
     */
    public class PreviewPagerAdapter extends FragmentPagerAdapter {

        public PreviewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Besides the default removal, a cached fragment has its Glide requests paused, its
         * onDestroy called directly, and its entry removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (fragmentCache.get(position) != null) {
                com.bumptech.glide.Glide.with(fragmentCache.get(position)).pauseRequests();
                fragmentCache.get(position).onDestroy();
                fragmentCache.remove(position);
            }
        }

        @Override
        public int getCount() {
            // The page count follows the shared list, which onDestroy clears when the screen
            // finishes.
            return fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment for the position, replacing any cached one, and
            // hands it the whole list, the callback and the saver.
            fragmentCache.put(position, new PicturePreviewFragment(position, fileList, previewCallback, imageSaver));
            return fragmentCache.get(position);
        }
    }

    /**
     * No-op listener used as a base, so subclasses override only the events they need.
     */
    class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Auto-hide delay for the top bar, in milliseconds: 5000 means five seconds.
     */
    private int hideDelayMillis = 5000;
    /**
     * Calls onRelease, which hides the bar if it is still visible when the delay runs out.
     */
    private final Runnable hideTopTabRunnable =
            this::onRelease;
}
