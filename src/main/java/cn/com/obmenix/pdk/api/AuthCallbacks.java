package cn.com.obmenix.pdk.api;

import android.os.Bundle;

import cn.com.obmenix.pdk.exception.PstoreException;

/**
 * 回调接口
 */
public interface AuthCallbacks {
    /**
     * 获取用户信息等操作的回调接口
     */
    interface AuthListener {
        /**
         * 回调方法，操作成功后调用
         *
         * @param authResult 结果数据 Bundle
         */
        void onSuccess(Bundle authResult);

        /**
         * 回调方法，出错时调用，告知调用者错误信息
         *
         * @param error 错误参数，包括错误号、错误类型、错误描述
         */
        void onError(PstoreException error);
    }

    /**
     * 返回 Bundle 结果的回调接口
     */
    interface BundleCallback {
        void onResult(Bundle resultData);
    }
}
