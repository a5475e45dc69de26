package com.lanmeto.libcommon.mvp.view;

/**
 * <b>描述:</b> 由各个业务模块的view，需要实现{@link BaseView}
 */
public interface BaseView {
}
