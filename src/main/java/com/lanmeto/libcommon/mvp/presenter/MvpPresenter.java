/*
 * Presenter contract: bind a view with attachView and release it with detachView.
 */
package com.lanmeto.libcommon.mvp.presenter;

import com.lanmeto.libcommon.mvp.view.BaseView;

public interface MvpPresenter<V extends BaseView> {
    void attachView(V view);
    void detachView();
}
