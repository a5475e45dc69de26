/*
 * Declares an ARouter service that loads an unread count and a list of MessageInfo, each delivered
 * through a nullable ConvertCallBack.
 */
package com.lanmeto.modulebase.provider;

import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lanmeto.libcommon.bean.MessageInfo;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;

import java.util.ArrayList;

public interface PersonalProvider extends IProvider {

    void loadUnreadCount(@Nullable ConvertCallBack<Integer> callback);

    void loadMessages(@Nullable ConvertCallBack<ArrayList<MessageInfo>> callback);
}
