/*
 * Handles key events from the custom KeyboardView for SoftKeyboardHelper's target EditText. It
 * reads and flips the helper's shifted and numberMode flags, and it swaps or redraws this keyboard
 * view. The negative codes are the android Keyboard constants for done, delete, mode change and
 * shift. Any other code is inserted as a character.
 */
package com.lanmeto.libcommon.widget;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

class KeyboardInputHandler extends SoftKeyboardHelper.KeyboardActionAdapter{
    final SoftKeyboardHelper helper;
    final KeyboardView keyboardView;
    final Keyboard numberKeyboard;
    final Keyboard letterKeyboard;

    KeyboardInputHandler(SoftKeyboardHelper helper, KeyboardView keyboardView, Keyboard numberKeyboard, Keyboard letterKeyboard) {
        // KeyboardActionAdapter is a non-static inner class of SoftKeyboardHelper, so its
        // constructor needs an enclosing instance, given here.
        helper.super();
        this.helper = helper;
        this.keyboardView = keyboardView;
        this.numberKeyboard = numberKeyboard;
        this.letterKeyboard = letterKeyboard;
    }

    @Override
    public void onKeyCode(int primaryCode) {
        Editable editable = helper.editText.getText();
        int start = helper.editText.getSelectionStart();
        switch (primaryCode) {
            case -4: // 完成
                helper.togglePopup(false);
                break;
            case -5: // 回退
                // Deletes the one character before the cursor. With the cursor at 0, nothing is
                // deleted.
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
                break;
            case -2: // 切换到数字或字母键盘
                // The flag must change before the keyboard is chosen, because the keyboard is
                // picked from the new value.
                helper.numberMode = !helper.numberMode;
                keyboardView.setKeyboard(helper.numberMode ? numberKeyboard : letterKeyboard);
                break;
            case -1: // 大小写切换
                helper.shifted = !helper.shifted;
                keyboardView.setShifted(helper.shifted);
                keyboardView.invalidateAllKeys();
                break;
            default: // 插入字符
                // The code is taken as a single UTF-16 char. Only ASCII letters follow the shift
                // flag, e.g. 'a' with shifted set becomes "A".
                String insertion = Character.toString((char) primaryCode);
                if (insertion.matches("[a-zA-Z]")) {
                    insertion = helper.shifted ? insertion.toUpperCase() : insertion.toLowerCase();
                }
                // A selection start of -1, meaning no cursor, appends at the end.
                editable.insert(start < 0 ? editable.length() : start, insertion);
                break;
        }
    }
}
