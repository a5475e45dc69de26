package com.lanmeto.anyshare.zfive.search.ui;

import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

/**
 * Second step of opening an internal link: the folder to open (folderPath) and the docid of
 * the file to mark in it (fileDocId, null for a folder link).
 */
class SearchLocationHandler implements SearchClient.ItemCallback {
    final SearchPathCallback pathCallback;
    final String folderPath;
    final String fileDocId;

    SearchLocationHandler(SearchPathCallback pathCallback, String folderPath, String fileDocId) {
        this.pathCallback = pathCallback;
        this.folderPath = folderPath;
        this.fileDocId = fileDocId;
    }

    @Override
    public void onSuccess(Five_ANObjectItem folder) {
        pathCallback.listener.activity.searchClient.getDocType(folder.docid, new SearchOpenCallback(this, folder));
    }

    @Override
    public void onError(FileInfo error) {
        new SearchOpenCallback(this, null).onError(error);
    }
}
