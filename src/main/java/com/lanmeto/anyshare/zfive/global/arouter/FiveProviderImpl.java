/*
 * Provides a routed entry point that, once given a context, binds the image backup, download and
 * upload managers on each refresh. init must run before refreshData, because refreshData hands the
 * stored context to each manager.
 */
package com.lanmeto.anyshare.zfive.global.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.modulebase.provider.FiveProvider;

@Route(path = "/zfive/FiveProvider")
public class FiveProviderImpl implements FiveProvider {

    /**
     * Null until init runs, then passed unchanged to every manager call in refreshData.
     */
    private Context context;

    @Override
    public void refreshData() {
        BackupImgManager.getInstance().connect(context);
        DownloadManager.getInstance().bind(context);
        UploadManager.getInstance().bind(context);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
