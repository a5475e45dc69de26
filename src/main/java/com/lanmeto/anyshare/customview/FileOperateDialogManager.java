package com.lanmeto.anyshare.customview;

import android.content.Context;

/**
 * 文件操作对话框管理类（分享页只创建它）
 */
public class FileOperateDialogManager {
    private Context context;

    public FileOperateDialogManager(Context context) {
        this.context = context;
    }
}
