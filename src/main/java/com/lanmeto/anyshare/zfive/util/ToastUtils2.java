/*
 * Shows toasts through CustomToast behind a global block switch. The show methods post to a static
 * handler that keeps only the latest pending text and a weak reference to the context.
 * showToastAndBlock shows one toast directly and mutes all others until unblockToast is called.
 */
package com.lanmeto.anyshare.zfive.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils2 {


    private static boolean toastBlocked;
    private static final int MSG_SHOW_TOAST = 1001;
    private static WeakReference<Context> contextRef = null;
    /**
     * new Handler() binds to the looper of the thread that first initializes this class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_TOAST) {
                // Checked again on delivery, so a block or a context clear that happens after
                // posting still drops the message.
                if (contextRef != null && contextRef.get() != null && !toastBlocked) {
                    CustomToast.showToast(contextRef.get(), (String) msg.obj, Toast.LENGTH_SHORT);
                }

            }
        }
    };


    public static void clearContextRef() {
        if (contextRef != null && contextRef.get() != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    public static void unblockToast() {
        toastBlocked = false;
    }

    public static void showToastAndBlock(Context context, int message) {
        toastBlocked = true;
        // Drops any queued toast so it cannot appear after the blocking one.
        handler.removeMessages(MSG_SHOW_TOAST);
        clearContextRef();
        CustomToast.showToast(context, context.getResources().getString(message), Toast.LENGTH_SHORT);
    }


    public static void showToastSafely(Context context, int message) {
        try {
            if (toastBlocked) {
                return;
            }
            // Any exception, such as a missing string resource, is printed instead of thrown.
            showToast(context, context.getResources().getString(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showResourceToast(Context context, int stringId, Object... args) {
        if (toastBlocked) {
            return;
        }
        showFormattedToast(context, context.getResources().getString(stringId), args);
    }

    public static void showToast(Context context, String message) {
        if (toastBlocked) {
            return;
        }
        // A finishing activity gets no toast and does not replace the stored context.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        contextRef = new WeakReference<Context>(context);
        // Removing the queued message first means only the most recent text is shown when several
        // calls arrive before the handler runs.
        handler.removeMessages(MSG_SHOW_TOAST);
        Message m = handler.obtainMessage(MSG_SHOW_TOAST);
        m.obj = message;
        handler.sendMessage(m);
    }


    public static void showFormattedToast(Context context, String messageFormat, Object... args) {
        if (toastBlocked) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        contextRef = new WeakReference<Context>(context);
        handler.removeMessages(MSG_SHOW_TOAST);
        Message m = handler.obtainMessage(MSG_SHOW_TOAST);
        // Formatted with the default locale; the format "%d files" with 3 gives "3 files".
        m.obj = String.format(messageFormat, args);
        handler.sendMessage(m);
    }




}
