package com.lanmeto.anyshare.zfive.file.logic;

import android.content.Context;

import com.lanmeto.anyshare.zfive.file.ui.samename.SameNamePopup;

/**
 * Wraps SameNamePopup. The stored state is 1 for keep, 2 for replace and 3 for ignore. Once the
 * popup's checkbox is ticked, later showPopup calls skip the popup and report the remembered
 * choice.
 */
public class FilePresenter {
    private FileView view;

    // action chosen in the same-name popup, reported to the listener
    private int state = 1;
    private StateListener listener;
    private SameNamePopup sameNamePopup;
    /**
     * Becomes true after any choice made with the checkbox ticked, and is passed to the listener
     * with each choice. Only reset() clears it.
     */
    private boolean remembered;
    private Context context;

    public interface StateListener {
        void onStateChanged(boolean remembered, int state);
    }

    public FilePresenter(Context context, FileView view) {
        this.context = context;
        this.view = view;
        sameNamePopup = new SameNamePopup(context);
        remembered = false;
    }

    public void showPopup(String title1, String title2) {
        // A remembered choice answers at once, without dismissLoadingDialog or the popup.
        if (remembered) {
            if (this.listener != null) {
                this.listener.onStateChanged(remembered, state);
            }
            return;
        }

        view.dismissLoadingDialog();
        sameNamePopup.setTitle(title1);
        sameNamePopup.setMessage(title2);
        // Each call installs a new listener on the popup, replacing the previous one.
        sameNamePopup.setListener(new SameNamePopup.Listener() {
            @Override
            public void onIgnore(boolean checked) {
                // An unticked checkbox never sets remembered back to false. Only reset() does that.
                if (checked) {
                    remembered = true;
                }
                view.showLoadingDialog();
                // state is assigned before the listener runs, so onStateChanged receives the new
                // choice.
                state = 3;

                if (listener != null) {
                    listener.onStateChanged(remembered, state);
                }
            }

            @Override
            public void onReplace(boolean checked) {
                if (checked) {
                    remembered = true;
                }
                view.showLoadingDialog();
                state = 2;

                if (listener != null) {
                    listener.onStateChanged(remembered, state);
                }
            }

            @Override
            public void onKeep(boolean checked) {
                if (checked) {
                    remembered = true;
                }
                view.showLoadingDialog();
                state = 1;

                if (listener != null) {
                    listener.onStateChanged(remembered, state);
                }
            }
        });
        sameNamePopup.show();
    }

    public void setReplaceText(String text){
        sameNamePopup.setReplaceText(text);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Call this before a new batch of conflicts. Otherwise a previously ticked choice suppresses
     * the popup for every later file.
     */
    public void reset() {
        remembered = false;
        state = 1;
        sameNamePopup.resetCheck();
    }

}
