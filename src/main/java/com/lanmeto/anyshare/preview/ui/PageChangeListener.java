/*
 * When the pager selects a page, this updates the activity's title, records that file in history,
 * and stores the index that the save action reads.
 */
package com.lanmeto.anyshare.preview.ui;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final PicturePreviewActivity activity;

    PageChangeListener(PicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The list is indexed directly, so the position must lie within the activity's file list.
        activity.tv_title.setText(activity.fileList.get(arg0).docname);
        if (activity.fileList.get(arg0) != null) {
            activity.fileRecorder.insert(activity.fileList.get(arg0));
        }
        activity.currentIndex = arg0;
    }
}
