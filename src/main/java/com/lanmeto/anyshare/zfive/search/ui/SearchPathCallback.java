package com.lanmeto.anyshare.zfive.search.ui;

import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

/**
 * First step of opening an internal link: the object at the path. A folder opens as it is; for a
 * file its parent folder is looked up next, so the file list opens there with the file marked.
 */
class SearchPathCallback implements SearchClient.ItemCallback {
    final SearchEditorActionListener listener;
    private final String path;

    SearchPathCallback(SearchEditorActionListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void onSuccess(Five_ANObjectItem item) {
        SearchClient client = listener.activity.searchClient;
        if (item.size == -1) {
            client.getDocType(item.docid, new SearchOpenCallback(new SearchLocationHandler(this, path, null), item));
        } else {
            String parentPath = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
            client.getDocInfoByPath(parentPath, new SearchLocationHandler(this, parentPath, item.docid));
        }
    }

    @Override
    public void onError(FileInfo error) {
        new SearchOpenCallback(new SearchLocationHandler(this, path, null), null).onError(error);
    }
}
