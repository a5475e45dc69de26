/*
 * Resolves same-name conflicts during a file operation: it either shows a SameNameMenu with the
 * two names or, once the user has asked to remember a choice, reports the stored choice without
 * showing the menu. Either way the result goes to the OnClickByRecordOndup listener as a
 * (remembered, choice) pair. The remembered flag and choice carry over from one showMenu call to
 * the next until reset() clears them, so reset() belongs before each new batch of conflicts.
 */
package com.lanmeto.anyshare.file.logic;

import android.content.Context;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.file.ui.move.SameNameMenu;

/**
 * 重名策略的管理类
 */
public class SameNameMenuManager {

    private OnClickByRecordOndup recordListener;
    private Context context;
    private FileListView callback;
    private SameNameMenu menu;
    private boolean rememberChoice;    //是否记住用户操作
    private int choice = 1;     //用户的选择，1:跳过(默认)，2:保留两者，3:完全替换

    public SameNameMenuManager(Context context, FileListView callback) {
        this.context = context;
        this.callback = callback;
        menu = new SameNameMenu(this.context);
        //默认不记住用户的选择
        rememberChoice = false;
    }

    public void showMenu(String sameNameTargetName, String sourceName) {
        // With a remembered choice the listener receives (true, choice) at once; if no listener is
        // set, nothing happens and no menu appears.
        if (rememberChoice) {  //已记住选择时直接回调，不再弹出菜单
            if (recordListener != null) {
                recordListener.onClickByRecordOndup(rememberChoice, choice);
            }
        } else {
            ((BaseActivity) context).cancelLoadingDialog();
            menu.setTitle1Text(sameNameTargetName);
            menu.setTitle2Text(sourceName);
            menu.setOnActionListener(new SameNameMenu.OnSameNameActionListener() {
                @Override
                public void onReplace(boolean isRememberChoice) {
                    // The flag only ever moves from false to true here; an unticked box does not
                    // clear an earlier true, which only reset() does.
                    if (isRememberChoice) {
                        rememberChoice = true;
                    }
                    ((BaseActivity) context).showLoadingDialog();
                    // The stored choice is overwritten on every pick, so with the box unticked the
                    // listener gets (false, 3), and later calls still show the menu.
                    choice = 3;
                    if (recordListener != null) {
                        recordListener.onClickByRecordOndup(rememberChoice, choice);
                    }
                }

                @Override
                public void onKeep(boolean isRememberChoice) {
                    if (isRememberChoice) {
                        rememberChoice = true;
                    }
                    ((BaseActivity) context).showLoadingDialog();
                    choice = 2;
                    if (recordListener != null) {
                        recordListener.onClickByRecordOndup(rememberChoice, choice);
                    }
                }

                @Override
                public void onIgnore(boolean isRememberChoice) {
                    if (isRememberChoice) {
                        rememberChoice = true;
                    }
                    ((BaseActivity) context).showLoadingDialog();
                    choice = 1;
                    if (recordListener != null) {
                        recordListener.onClickByRecordOndup(rememberChoice, choice);
                    }
                }
            });
            menu.show();
        }
    }

    public void setTargetName(String name) {
        menu.setReplaceText(name);
    }

    public void setRecordListener(OnClickByRecordOndup recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Returns to the default of skipping and clears the menu's own record-choice state, so the
     * next conflict shows the menu again.
     */
    public void reset() {
        rememberChoice = false;
        choice = 1;
        menu.resetRecordChoice();
    }

    public interface OnClickByRecordOndup {
        void onClickByRecordOndup(boolean isRecordOp, int operationType);
    }

}
