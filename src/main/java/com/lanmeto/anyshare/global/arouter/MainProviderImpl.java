/*
 * Opens a file item for other modules, which reach it through the ARouter path on the class. Both
 * open methods cast the context to BaseActivity, show its loading dialog and hand the item to
 * OpenComponent, closing the dialog in the completion callback.
 */
package com.lanmeto.anyshare.global.arouter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.interf.Consumer;
import com.lanmeto.modulebase.module.component.OpenComponent;
import com.lanmeto.modulebase.provider.MainProvider;

import java.util.List;

@Route(path = "/main/MainProvider")
public class MainProviderImpl implements MainProvider {
    @Override
    public void init(Context context) {

    }

    @Override
    public void openItem(final Context context, ANObjectItem item, List<ANObjectItem> list) {
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        final BaseActivity activity = (BaseActivity) context;
        activity.showLoadingDialog();
        // cancelLoadingDialog runs in the callback whatever the result.
        OpenComponent.INSTANCE.open(context, item, list, aBoolean -> activity.cancelLoadingDialog());
    }

    @Override
    public void openItemWithResult(final Context context, ANObjectItem item, List<ANObjectItem> list, @Nullable Consumer<Boolean> result) {
        final BaseActivity activity = (BaseActivity) context;
        activity.showLoadingDialog();
        OpenComponent.INSTANCE.openFileByOperate(context, item, aBoolean -> {
            activity.cancelLoadingDialog();
            // Only a true outcome reaches the caller. On false the consumer is never called, and a
            // null consumer is skipped.
            if (aBoolean && result != null) {
                result.accept(true);
            }
        });
    }
}
