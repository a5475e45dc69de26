/*
 * Screen callbacks for TagPresenter: request results, suggestion lists, and showing or hiding
 * progress views during batch tagging.
 */
package com.lanmeto.anyshare.label.presenter;

import com.lanmeto.libcommon.bean.ANObjectItem;

import java.util.ArrayList;

public interface TagView {

    void onTagDeleted(ANObjectItem file, String tag);

    void showTag(String tag);

    void showSuggestions(ArrayList<String> suggestions);

    void showLoading();

    void hideLoading();

    void showTagsAdded(ArrayList<String> names);

    void hideDialog();
}
