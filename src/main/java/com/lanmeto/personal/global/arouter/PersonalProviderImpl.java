/*
 * Fetches the user's messages from the server and derives the unread count from them. loadMessages
 * posts the request, turns the reply's msgs string into MessageInfo objects, reverses them and
 * filters them by type. loadUnreadCount builds on loadMessages, counts the entries not yet read,
 * saves that count under unread_message_num, sets the badge and hands the count on. Both methods
 * accept a null callback.
 */
package com.lanmeto.personal.global.arouter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmeto.libcommon.bean.MessageInfo;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.modulebase.provider.PersonalProvider;
import com.lanmeto.personal.global.requestbean.GetMessageBean;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人模块服务：分享消息及未读数。只保留分享消息（类型小于5及类型28），最新的在前。
 */
@Route(path = "/personal/PersonalProvider")
public class PersonalProviderImpl implements PersonalProvider {

    /**
     * Nothing to set up; the provider keeps no state between calls.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void loadUnreadCount(@Nullable ConvertCallBack<Integer> callback) {
        // The count is taken from the filtered list, so only messages that pass the type filter in
        // loadMessages are counted.
        loadMessages(new ConvertCallBack<ArrayList<MessageInfo>>() {
            @Override
            public void onSuccess(@NonNull ArrayList<MessageInfo> messages) {
                int count = 0;
                for (MessageInfo info : messages) {
                    if (!info.isIsread()) {
                        count++;
                    }
                }
                // The personal tab reads this key to show its unread number, so the value must be
                // written before the callback runs.
                SharedPreference.putInt("unread_message_num", count);
                BadgeUtil.setBadgeCount(count);
                // A null callback still updates the stored count and the badge; only the hand-off
                // is skipped.
                if (callback != null) {
                    callback.onSuccess(count);
                }
            }

            @Override
            public void onError(@NonNull ApiException exception) {
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        });
    }

    @Override
    public void loadMessages(@Nullable ConvertCallBack<ArrayList<MessageInfo>> callback) {
        // Sent to the port from SharedPreference.getEacp(); the reply body arrives as a raw
        // string.
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(new GetMessageBean(), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                // With no callback there is nobody to receive the list, so the reply is dropped
                // unparsed.
                if (callback == null) {
                    return;
                }
                if (result.status == Resource.Status.SUCCESS) {
                    ArrayList<MessageInfo> messages = new ArrayList<>();
                    try {
                        // The msgs value is itself read as a JSON string and then handed to Gson
                        // for the list type.
                        ArrayList<MessageInfo> all = new Gson().fromJson(new JSONObject(result.data).getString("msgs"),
                                new TypeToken<ArrayList<MessageInfo>>() {}.getType());
                        // Reversed in place, so the last entry in the reply becomes the first in
                        // the result.
                        Collections.reverse(all);
                        for (MessageInfo info : all) {
                            // Example: types 3 and 28 are kept, while types 5 and 27 are dropped.
                            if (info.getType() < 5 || info.getType() == 28) {
                                messages.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply without a msgs string ends up here before any message has been
                        // added, so the caller receives an empty list as a success.
                        e.printStackTrace();
                    }
                    callback.onSuccess(messages);
                } else if (result.status == Resource.Status.ERROR) {
                    // Any status other than SUCCESS or ERROR leaves the callback uncalled.
                    callback.onError(result.exception);
                }
            }
        });
    }
}
