/*
 * Declares an ARouter IProvider service whose only operation is refreshData.
 */
package com.lanmeto.modulebase.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface FiveProvider extends IProvider{
    void refreshData();
}
