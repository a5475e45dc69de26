/*
 * Shows a custom on-screen keyboard in a popup at the bottom of the activity's content view and
 * feeds its keys into one bound EditText. with(context) hands out a shared instance, building new
 * views whenever the caller's context differs from the one that inflated the current popup.
 * bind(editText) then makes that field the target, shows or hides the popup as the field gains or
 * loses focus, and stops the system input method from appearing. Key presses edit the field's
 * text, switch between letter and symbol layouts, toggle case or hide the popup, and every
 * dismissal resets layout and case. bind has to run before any key or focus event, because those
 * paths read mPasswordText.
 */
package com.lanmeto.anyshare.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.reflect.Method;

/**
 * 安全键盘控制类
 * 1、负责显示该键盘
 * 2、负责将点击事件传递给 EditText
 */
@Instrumented
public class SafeKeyboard {
    /**
     * Target of every key press and of toggleSafeKeyboard; each bind call replaces it, so one
     * instance drives one field at a time.
     */
    private EditText mPasswordText;
    private PopupWindow popupWindow;
    /**
     * One instance at a time; a with() call from another context builds new views, and calls from
     * the same context reuse them.
     */
    private static SafeKeyboard mSafeKeyboard;
    /**
     * Both flags are cleared in the popup's onDismiss, so every showing starts on the lowercase
     * letter layout.
     */
    private boolean isNumber; //是否为数字（符号）键盘
    private boolean isUpperLetter; //是否大写字母

    /**
     * The layout is inflated with the caller's context, not the application one, because with()
     * compares the popup content view's context against its argument to decide whether to rebuild.
     */
    private SafeKeyboard(Context context) {
        Context appContext = context.getApplicationContext();
        View keyboardLayout = View.inflate(context, R.layout.layout_keyboard, null);
        final Keyboard letterKeyBoard = new Keyboard(appContext, R.xml.letter); //字母键盘
        final Keyboard numberKeyBoard = new Keyboard(appContext, R.xml.number); //符号键盘


        final KeyboardView keyboardView = (KeyboardView) keyboardLayout.findViewById(R.id.keyboard);
        keyboardView.setKeyboard(letterKeyBoard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new SafeKeyboardActionListener() {

            /**
             * 系统定义的按键：
             * Keyboard.KEYCODE_SHIFT = -1;  26个英文字母上下区分大小写
             * Keyboard.KEYCODE_MODE_CHANGE = -2; 字母键盘与符号键盘之间的切换
             * Keyboard.KEYCODE_DONE = -4; 隐藏键盘
             * Keyboard.KEYCODE_DELETE = -5;
             * 除此之外，其他按键为自定义
             */
            @Override
            public void onKey(int primaryCode) {
                // Text is edited through the returned Editable. getSelectionStart returns -1 when
                // the field has no cursor, and the insert branch maps that case to the end of the
                // text.
                Editable editable = VdsAgent.trackEditTextSilent(mPasswordText);
                int start = mPasswordText.getSelectionStart();
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE: //删除光标前一个字符
                        // start > 0 means there is a character before the cursor: with "abcd" and
                        // the cursor at 3, delete(2, 3) removes "c". With a selection, only the
                        // character before its start is removed.
                        if (editable != null && editable.length() > 0 && start > 0)
                            editable.delete(start - 1, start);
                        break;

                    case Keyboard.KEYCODE_DONE://隐藏键盘
                        // Dismissing the popup fires onDismiss, which also resets the layout and
                        // case.
                        toggleSafeKeyboard(false);
                        break;

                    case Keyboard.KEYCODE_MODE_CHANGE: //切换键盘
                        // isUpperLetter is left alone here, so letters typed later still follow
                        // the earlier shift state.
                        isNumber = !isNumber;
                        keyboardView.setKeyboard(isNumber ? numberKeyBoard : letterKeyBoard);
                        break;

                    case Keyboard.KEYCODE_SHIFT: //大小写切换
                        isUpperLetter = !isUpperLetter;
                        keyboardView.setShifted(isUpperLetter);
                        keyboardView.invalidateAllKeys();
                        break;

                    default: {
                        // The key's primaryCode is taken as a character code, so code 97 becomes
                        // "a". Only ASCII letters then follow isUpperLetter, giving "A" when
                        // shifted; digits and symbols go in unchanged.
                        String toInsert = Character.toString((char) primaryCode);
                        if (toInsert.matches("[a-zA-Z]")) {
                            toInsert = isUpperLetter ? toInsert.toUpperCase() : toInsert.toLowerCase();
                        }
                        // Inserted at the selection start (at the end when there is none); a
                        // selected range is kept, not replaced.
                        editable.insert(start < 0 ? editable.length() : start, toInsert);
                    }
                }
            }
        });
        // Full-width popup sized to the keyboard's own height; the focusable flag passed here is
        // set to false a few lines below.
        popupWindow = new PopupWindow(keyboardLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it, which then runs the reset in onDismiss.
        popupWindow.setOutsideTouchable(true);

        //不给popupWindow获得焦点其他控件都无法点击
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        //得到焦点后用于点击返回键，让popupWindow也响应点击事件
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.popwindow_frombottom_animation);

        // Runs on every dismissal, whether from the done key, loss of focus or an outside touch.
        // It puts the view back to lowercase letters so each showing starts the same way.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                keyboardView.setKeyboard(letterKeyBoard);
                keyboardView.setShifted(false);
                keyboardView.invalidateAllKeys();
                isNumber = false;
                isUpperLetter = false;
            }
        });

        //软件盘不自动弹出
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 获取对象
     */
    public static SafeKeyboard with(Context context) {
        // A context other than the one that built the current views gets a new instance.
        if (mSafeKeyboard == null || mSafeKeyboard.popupWindow.getContentView().getContext() != context) {
            // The test is repeated under the lock so two threads that both passed the first check
            // do not each build an instance.
            synchronized (SafeKeyboard.class) {
                if (mSafeKeyboard == null || mSafeKeyboard.popupWindow.getContentView().getContext() != context) {
                    mSafeKeyboard = new SafeKeyboard(context);
                }
            }
        }
        return mSafeKeyboard;
    }


    /**
     * 绑定EditText和安全键盘
     */
    public void bind(final EditText editText) {
        mPasswordText = editText;

        //注意setOnFocusChangeListener和setOnClickListener一起使用时不生效，因为有焦点就不调用点击事件了！
        //editText抢占焦点，显示键盘
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The system input method is hidden on every focus change, gained or lost, before
                // the popup is shown or dismissed.
                SystemUtil.hideInputMethodManager(mPasswordText, mPasswordText.getContext());
                toggleSafeKeyboard(hasFocus);
            }
        });

        //防止无焦点时依然点击不显示键盘！可以使可见焦点无效，但仍然存在光标
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clearing and then requesting focus forces a false-then-true focus change. After
                // the done key has hidden the popup while the field kept focus, a tap would
                // otherwise fire no focus event; with this step the popup shows again.
                editText.clearFocus();
                editText.requestFocus();
            }
        });

        disableInputMethod(mPasswordText);
    }


    /**
     * 获取焦点时禁止弹出系统输入法
     */
    private void disableInputMethod(EditText editText) {
        // setShowSoftInputOnFocus is looked up by name at run time. Any exception, such as the
        // method being absent, is swallowed, and the field keeps its default behaviour on focus.
        Class<EditText> cls = EditText.class;
        Method method;
        try {
            method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception e) {
            // 方法不可用时忽略
        }
    }

    /**
     * 显示或隐藏 安全键盘
     */
    private void toggleSafeKeyboard(boolean toShow) {
        // The bound field's context must be an Activity, because the popup is anchored to that
        // activity's content view.
        View decor = ((Activity) mPasswordText.getContext()).findViewById(android.R.id.content);

        // The popup is shown only when a show is requested and it is not already up. It is placed
        // bottom-centre with no offset.
        if (toShow && popupWindow != null && !popupWindow.isShowing()) {
            PopupWindow window = popupWindow;
            if (!(window instanceof PopupWindow)) {
                window.showAtLocation(decor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                VdsAgent.showAtLocation(window, decor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Adapter over KeyboardView.OnKeyboardActionListener. The two-argument onKey passes only
     * primaryCode on to the abstract one-argument onKey, and every other callback is empty. It is
     * an inner class, so each listener holds a reference to its SafeKeyboard.
     */
    public abstract class SafeKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // keyCodes, the key's alternative codes, are dropped.
            onKey(primaryCode);
        }

        public abstract void onKey(int primaryCode);

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeDown() {
        }
    }
}
