package com.lanmeto.anyshare.download.batch;

/**
 * Shows an error dialog. The second form adds a separate action label.
 */
public interface ErrorDialogListener{
    void showMessage(String title, String text, String buttonName);
    void showMessageWithAction(String title, String text, String buttonName, String actionName);
}
