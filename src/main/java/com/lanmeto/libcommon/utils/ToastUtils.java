/*
 * Routes toast text through one static Handler so that only the newest pending message is shown,
 * and a static closeToast flag silences later toasts. showLastMessage sets the flag, drops any
 * pending message and shows its own text at once. From then on, showMessage does nothing until
 * restart clears the flag.
 */
package com.lanmeto.libcommon.utils;

import android.os.Handler;
import android.os.Message;

import com.lanmeto.libcommon.widget.ToastUtil;

public class ToastUtils {

    private static boolean closeToast;

    public static void restart(){
        closeToast = false;
    }

    public static void showLastMessage(int resId){
        closeToast = true;
        toastHandler.removeMessages(SHOW_MESSAGE_LENGTH_SHORT);
        ToastUtil.showMessage(ValuesUtil.getString(resId));
    }

    public static void showMessage(int resId){
        try {
            showMessage(ValuesUtil.getString(resId));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void showMessage(final int resId, Object... args) {
        showMessage(String.format(ValuesUtil.getString(resId), args));
    }

    public static void showMessage(String format, Object... args){
        showMessage(String.format(format, args));
    }

    public static void showMessage(String msg){
        if(!closeToast){
            // Removing the pending message first makes rapid calls collapse to the latest text.
            toastHandler.removeMessages(SHOW_MESSAGE_LENGTH_SHORT);
            Message msg2 = toastHandler.obtainMessage(SHOW_MESSAGE_LENGTH_SHORT);
            msg2.obj = msg;
            toastHandler.sendMessage(msg2);
        }
    }

    private static final int SHOW_MESSAGE_LENGTH_SHORT = 1001;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have a Looper.
     */
    private static Handler toastHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_MESSAGE_LENGTH_SHORT:{
                    // The flag is checked again on delivery, so messages queued before
                    // showLastMessage are dropped.
                    if(!closeToast) {
                        ToastUtil.showMessage((String) msg.obj);
                    }
                }break;
            }
        }
    };

}
