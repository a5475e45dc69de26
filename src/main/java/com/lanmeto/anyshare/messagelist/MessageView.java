/*
 * Callbacks through which MessagePresenter reports loading state, the filtered messages, a
 * read-marked row index and load errors.
 */
package com.lanmeto.anyshare.messagelist;

import com.lanmeto.libcommon.zfive.bean.Five_MessageInfo;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

import java.util.ArrayList;

/**
 * View callbacks for the message list.
 */

public interface MessageView {

    void showMessages(ArrayList<Five_MessageInfo> messages);

    /**
     * The index is the one handed to MessagePresenter.handleAction.
     */
    void showMessagesRead(int index);

    void showError(FileInfo error);

    void showLoading();

    void hideLoading();
}
