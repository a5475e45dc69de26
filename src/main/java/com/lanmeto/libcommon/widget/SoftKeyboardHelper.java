/*
 * Replaces the system keyboard for one EditText with a letter/number KeyboardView in a bottom
 * PopupWindow. attachTo must be called before anything else, because the focus listener and
 * togglePopup both read the editText field. KeyboardInputHandler shares the editText, shifted and
 * numberMode state and closes the popup on done. Each dismissal resets the keyboard to letters in
 * lowercase.
 */
package com.lanmeto.libcommon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.utils.SystemUtil;

import java.lang.reflect.Method;

/**
 * @description: 自定义键盘
 */
public class SoftKeyboardHelper {
    //分别标记：是否是大写,是否是数字键盘
    boolean shifted, numberMode;
    /**
     * Set only by attachTo; togglePopup and KeyboardInputHandler dereference it.
     */
    EditText editText;
    private PopupWindow popupWindow;

    public SoftKeyboardHelper(Context activity) {
        Context applicationContext = activity.getApplicationContext();
        View view = View.inflate(activity, R.layout.layout_keyboard, null);
        //自定义键盘
        final Keyboard letterKeyboard = new Keyboard(applicationContext, R.xml.letter);
        final Keyboard numberKeyboard = new Keyboard(applicationContext, R.xml.number);
        final KeyboardView keyboardView = view.findViewById(R.id.keyboard);
        keyboardView.setKeyboard(letterKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardInputHandler(this, keyboardView, numberKeyboard, letterKeyboard));

        // Shown full width with the height of the keyboard layout.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Not focusable, so the EditText keeps focus and its cursor while the popup is open.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.popwindow_frombottom_animation);
        // Runs on every dismissal, whether from done, a touch outside or focus loss, so the next
        // showing starts in letter mode without shift.
        popupWindow.setOnDismissListener(() -> {
            //每次消失的时候键盘都恢复默认状态
            keyboardView.setKeyboard(letterKeyboard);
            keyboardView.setShifted(false);
            keyboardView.invalidateAllKeys();
            numberMode = false;
            shifted = false;
        });
        // Asks that the system input method stay hidden while the popup is open.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * 通过反射禁止调起系统键盘
     */
    private  void suppressSystemKeyboard(EditText editText) {
        try {
            // Looks up setShowSoftInputOnFocus by reflection; if the lookup or call fails, the
            // system keyboard may still appear.
            Method m = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            m.setAccessible(true);
            m.invoke(editText, false);
        } catch (Exception e) { // Fallback
            // ignored
        }
    }

    /**
     * @param editText 给特定的输入框绑定我们自定义的键盘，通过设置输入框的其OnFocusChangeListener和OnClickListener
     */
    public void attachTo(EditText editText) {
        this.editText = editText;
        // Each focus change hides the system input method, then shows the popup on gaining focus
        // or closes it on losing focus.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            SystemUtil.hideInputMethodManager(this.editText,this.editText.getContext());
            togglePopup(hasFocus);
        });
        // Clearing and re-requesting focus fires the focus listener again, so a tap on an already
        // focused field calls togglePopup(true).
        editText.setOnClickListener(view -> {
            editText.clearFocus();
            editText.requestFocus();
        });
        suppressSystemKeyboard(this.editText);
    }

    /**
     * 显示或者关闭
     */
    void togglePopup(boolean show) {
        // The EditText's context must be an Activity, or the cast throws.
        View parent = ((Activity) editText.getContext()).findViewById(android.R.id.content);
        // A show request while the popup is already visible falls through to the else branch and
        // dismisses it.
        if (show && popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Forwards onKey's primary code to onKeyCode and ignores the other keyboard callbacks. Being
     * non-static, it needs a SoftKeyboardHelper instance to be created.
     */
    public  abstract class KeyboardActionAdapter implements KeyboardView.OnKeyboardActionListener {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            onKeyCode(primaryCode);
        }

        public abstract void onKeyCode(int primaryCode);

        @Override
        public void onPress(int i) {
        }

        @Override
        public void onRelease(int i) {

        }

        @Override
        public void onText(CharSequence charSequence) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    }
}
