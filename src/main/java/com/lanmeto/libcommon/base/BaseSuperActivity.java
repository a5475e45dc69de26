/*
 * Lowest activity base. onCreate removes the title bar, stores the activity as activityContext,
 * takes the ImageLoader singleton and creates a RemoteReceiver, which onDestroy unregisters. The
 * two transition helpers apply the back and forward slide animations and take effect when called
 * right after startActivity or finish.
 */
package com.lanmeto.libcommon.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.utils.RemoteReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 最底层的Activity基类,提供：
 * <li>取消标题栏</li>
 * <li>ImageLoader</li>
 * <li>RemoteReceiver 的创建与注销</li>
 * <li>Activity切换动画</li>
 */

public abstract class BaseSuperActivity extends RxAppCompatActivity {
    // 图片异步加载
    protected ImageLoader imageLoader;

    private RemoteReceiver remoteReceiver;
    public Context activityContext;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activityContext = this;
        // 单例ImageLoader
        imageLoader = ImageLoader.getInstance();
        remoteReceiver = new RemoteReceiver(activityContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteReceiver.unregisterNetReceiver();
    }

    public void overridePreviousTransition() {
        overridePendingTransition(R.anim.slide_previous_in, R.anim.slide_previous_out);
    }

    public void overrideNextTransition() {
        overridePendingTransition(R.anim.slide_next_in, R.anim.slide_next_out);
    }
}
