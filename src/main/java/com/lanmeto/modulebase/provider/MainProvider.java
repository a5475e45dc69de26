/*
 * Declares an ARouter service for opening an ANObjectItem in the context of its surrounding list,
 * with a variant that reports a Boolean result through a Consumer.
 */
package com.lanmeto.modulebase.provider;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.interf.Consumer;

import java.util.List;

public interface MainProvider extends IProvider {

    void openItem(Context context,
                  ANObjectItem item,
                  List<ANObjectItem> list);

    /**
     * Callers may pass null for the callback when they do not need the result.
     */
    void openItemWithResult(Context context,
                            ANObjectItem item,
                            List<ANObjectItem> list,
                            @Nullable Consumer<Boolean> callback);
}
