/*
 * Screen that lists the share messages and shows a placeholder text when there are none. initView
 * binds the adapter to the messages list and asks the personal provider, found by its route path,
 * for the messages. A successful reply replaces the list in place, recounts the unread entries
 * into the stored count and the badge, and then either refreshes the list or shows the empty text.
 * A missing network or a failed request shows a text of its own instead. createContentView has to
 * run before initView, because it sets the views that initView and the callbacks use.
 */
package com.lanmeto.personal.message;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.MessageInfo;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.provider.PersonalProvider;
import com.lanmeto.personal.R;

import java.util.ArrayList;

/**
 * 我的分享消息：列出分享消息，点击未读标记可标为已读
 */
@Route(path = "/personal/ShareMessageActivity")
public class ShareMessageActivity extends BaseActivity {

    /**
     * The reason the placeholder is shown; showNoMessage picks one text for each value.
     */
    public enum NoMessageStatus {
        EMPTY, NET_FAIL, SERVER_FAIL
    }

    private ListView messageList;
    private View noMessageLayout;
    private ASTextView noMessageText;
    /**
     * The adapter holds this very list, so it is emptied and refilled in place and never replaced.
     */
    private final ArrayList<MessageInfo> messages = new ArrayList<>();
    private ShareMessageAdapter adapter;

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.module_personal_activity_share_message, null);
        ((ASTextView) view.findViewById(R.id.tv_title)).setText(R.string.message_share_title);
        // The back row uses the same path as the system back key, so both close the screen with
        // the same transition.
        view.findViewById(R.id.ll_back).setOnClickListener(v -> onBackPressed());
        messageList = view.findViewById(R.id.lv_message);
        noMessageLayout = view.findViewById(R.id.ll_no_message);
        noMessageText = view.findViewById(R.id.tv_no_message);
        return view;
    }

    @Override
    public void initView() {
        // The adapter must wrap the list before loading starts, because the success callback only
        // notifies it and never sets a new one.
        adapter = new ShareMessageAdapter(activityContext, messages);
        messageList.setAdapter(adapter);
        loadMessages();
    }

    private void loadMessages() {
        // Without a network no request is sent and no loading dialog opens, so there is nothing to
        // cancel later.
        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
            showNoMessage(NoMessageStatus.NET_FAIL);
            return;
        }
        showLoadingDialog();
        // The path is the one PersonalProviderImpl is registered under.
        PersonalProvider provider = (PersonalProvider) ARouter.getInstance().build("/personal/PersonalProvider").navigation();
        provider.loadMessages(new ConvertCallBack<ArrayList<MessageInfo>>() {
            @Override
            public void onSuccess(@NonNull ArrayList<MessageInfo> response) {
                cancelLoadingDialog();
                // Clearing first means a reload replaces the old entries instead of adding to
                // them.
                messages.clear();
                messages.addAll(response);
                // The stored unread count follows the list just loaded; marking one read lowers it.
                int unread = 0;
                for (MessageInfo info : messages) {
                    if (!info.isIsread()) {
                        unread++;
                    }
                }
                SharedPreference.putInt("unread_message_num", unread);
                BadgeUtil.setBadgeCount(unread);
                // The adapter is notified only after the list has been refilled, so it never draws
                // a half-filled list.
                adapter.notifyDataSetChanged();
                if (messages.isEmpty()) {
                    showNoMessage(NoMessageStatus.EMPTY);
                } else {
                    // After an earlier empty or failed load, the placeholder has to be hidden here
                    // again.
                    noMessageLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(@NonNull ApiException exception) {
                // The dialog is closed on failure too, or it would stay on screen.
                cancelLoadingDialog();
                showNoMessage(NoMessageStatus.SERVER_FAIL);
            }
        });
    }

    /**
     * Only makes the placeholder visible and sets its text; the list itself is left untouched.
     */
    private void showNoMessage(NoMessageStatus status) {
        noMessageLayout.setVisibility(View.VISIBLE);
        switch (status) {
            case EMPTY:
                noMessageText.setText(R.string.message_no_message);
                break;
            case NET_FAIL:
                noMessageText.setText(R.string.login_config_nonetwork);
                break;
            case SERVER_FAIL:
                noMessageText.setText(R.string.message_load_fail);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is applied after finish so the screen closes with the matching animation.
        finish();
        overridePreviousTransition();
    }
}
