/*
 * Holds the single view attached to a presenter: attachView stores it, getView reads it, and
 * detachView clears it.
 */
package com.lanmeto.libcommon.mvp.presenter.impl;

import com.lanmeto.libcommon.mvp.presenter.MvpPresenter;
import com.lanmeto.libcommon.mvp.view.BaseView;

/**
 * <b>描述:</b> Presenter基类, 每个Presenter都应从BasePresenter派生<p>
 * 提供了Presenter的基本实现
 */
public abstract class BasePresenter<V extends BaseView> implements MvpPresenter<V> {

    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Returns null before attachView and after detachView; a later attachView replaces any earlier
     * view.
     */
    public V getView() {
        return view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

}
