package com.lanmeto.anyshare.zfive.search.ui;

import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

/**
 * Second step of opening an internal link: the folder to open (item is its path) and the docid of
 * the file to mark in it (docInfo, null for a folder link).
 */
class SearchLocationHandler implements SearchClient.ItemCallback {
    final SearchPathCallback grandparent;
    final String item;
    final String docInfo;

    SearchLocationHandler(SearchPathCallback grandparent, String item, String docInfo) {
        this.grandparent = grandparent;
        this.item = item;
        this.docInfo = docInfo;
    }

    @Override
    public void onSuccess(Five_ANObjectItem folder) {
        grandparent.greatGrandparent.activity.downloadManager.getDocType(folder.docid, new SearchOpenCallback(this, folder));
    }

    @Override
    public void onError(FileInfo error) {
        new SearchOpenCallback(this, null).onError(error);
    }
}
