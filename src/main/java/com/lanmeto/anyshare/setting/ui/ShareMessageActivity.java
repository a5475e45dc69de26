/*
 * Shows the user's message list with pull-to-refresh, loading messages and marking them read
 * through a MessageController presenter that reports back through the MessageView callbacks below.
 * initViews builds the request and the presenter, then loads only when the network check passes,
 * and a refresh repeats that check. A row tap and the "all read" button both call
 * presenter.readMessages, and onMessageRead then updates the shared messages list, the stored
 * unread count and the launcher badge. When errors arrive and messages are already on screen, they
 * appear as toasts; when the list is empty, they appear in the tip panel instead.
 */
package com.lanmeto.anyshare.setting.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.NoDoubleItemClickListener;
import com.lanmeto.anyshare.customview.listview.XSwipeRefreshListView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.setting.presenter.MessageController;
import com.lanmeto.anyshare.setting.presenter.MessageView;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.BadgeUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.MessageInfo;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.client.MessageRequest;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @description 我的消息
 */
public class ShareMessageActivity extends BaseActivity implements MessageView {
    /**
     * The view fields below are bound by ViewUtils.inject in createContentView, so they are null
     * until that has run.
     */
    @ViewInject(R.id.tv_title)
    private ASTextView titleView;
    @ViewInject(R.id.tv_all_read)
    private ASTextView allReadView;
    @ViewInject(R.id.lv_message)
    private XSwipeRefreshListView listView;
    @ViewInject(R.id.lv_tip)
    private LinearLayout tipLayout;
    @ViewInject(R.id.iv_tip)
    private ImageView tipImage;
    @ViewInject(R.id.tv_tip)
    private ASTextView tipText;

    private MessageRequest messageRequest;
    private MessageController presenter;
    /**
     * Stays null until showMessages receives a non-empty list; onMessageRead relies on it being
     * set by then.
     */
    private MessageAdapter adapter;
    /**
     * Starts empty in initViews and is swapped only for a non-empty loaded list; its size decides
     * between a toast and the tip panel on every error path.
     */
    private ArrayList<MessageInfo> messages;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_sharemessage, null);
        ViewUtils.inject(this, view);
        // The list never pages: there is no load-more footer, and onLoadMore below does nothing.
        listView.setFooterViewEnable(false);

        return view;
    }

    @Override
    public void initViews() {
        titleView.setText(ResourceUtil.getString(R.string.setting_my_message, context));

        // The request carries the stored token id and the "eacp" preference, falling back to
        // AppConfig.DEFAULT_EACP when that preference is unset.
        messageRequest = new MessageRequest(context, PrefsUtil.getTokenId(context),
                PrefsUtil.getPreference("eacp", AppConfig.DEFAULT_EACP, context));
        presenter = new MessageController(this, context, messageRequest);
        messages = new ArrayList<MessageInfo>();
        // Messages load only if checkNetwork returns true; its callbacks show the server tip (3)
        // or the network tip (2).
        if (NetworkUtils.checkNetwork(context, new NetworkUtils.NetworkCallback() {
            @Override
            public void onServerError() {
                showTip(3);
            }

            @Override
            public void onNetworkError() {
                showTip(2);
            }
        })) {
            //网络可用时加载消息
            presenter.loadMessages();
        }

        listView.setOnRefreshAndLoadListener(new XSwipeRefreshListView.OnRefreshAndLoadmoreListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.checkNetwork(context, new NetworkUtils.NetworkCallback() {
                    @Override
                    public void onServerError() {
                        // No load follows, so the refresh spinner is stopped here; with rows
                        // already shown a toast keeps them visible, otherwise the tip panel
                        // replaces the list.
                        listView.onRefreshAndLoadComplete();
                        if (messages.size() > 0) {
                            ToastUtil.showToast(context, R.string.login_config_server_notvalid);
                        } else
                            showTip(3);
                    }

                    @Override
                    public void onNetworkError() {
                        listView.onRefreshAndLoadComplete();
                        if (messages.size() > 0) {
                            ToastUtil.showToast(context, R.string.network_connect_failure);
                        } else
                            showTip(2);
                    }
                })) {
                    //网络可用时加载消息
                    presenter.loadMessages();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        listView.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                // A one-element id array, sent together with the row position so that
                // onMessageRead can mark exactly that row.
                JSONArray jsonArray = new JSONArray();
                try {
                    // The click position is used directly as an index into messages, the same list
                    // the adapter displays.
                    MessageInfo info = messages.get(position);
                    jsonArray.put(0, info.getId());
                    presenter.readMessages(info.isIsread(), info.getType(), jsonArray, position, info.getUrl(), info.isIsdir());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick({R.id.ll_back, R.id.tv_all_read})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_all_read:
                markAllRead();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without network; otherwise it asks for confirmation before marking everything
     * read.
     */
    public void markAllRead() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, null);
            builder.setMessage(ResourceUtil.getString(R.string.message_dialog_message, context));
            builder.setTitle(ResourceUtil.getString(R.string.my_message_isread, context));
            builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context), new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    VdsAgent.onClick(this, paramDialogInterface, paramInt);
                    paramDialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context), new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    VdsAgent.onClick(this, paramDialogInterface, paramInt);
                    try {
                        JSONArray jsonArray = new JSONArray();
                        // Collects unread ids in list order; e.g. with three messages where only
                        // the second is read, the first and third ids land at indexes 0 and 1.
                        int count = 0;
                        for (MessageInfo info : messages) {
                            if (!info.isIsread()) {
                                jsonArray.put(count, info.getId());
                                count++;
                            }
                        }
                        // No request is made when nothing is unread; position -1 tells
                        // onMessageRead to take its mark-all branch.
                        if (jsonArray.length() > 0) {
                            presenter.readMessages(false, -1, jsonArray, -1, "", true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    paramDialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * The unread count lives in preferences under "unread_message_num", defaulting to 0.
     */
    public int getUnreadCount() {
        return PrefsUtil.getPreference("unread_message_num", 0, context);
    }

    @Override
    public void showMessages(ArrayList<MessageInfo> messages) {
        // The spinner stops for both outcomes; an empty result keeps the previous list in messages
        // but shows the "no messages" tip.
        listView.onRefreshAndLoadComplete();
        if (messages.size() > 0) {
            this.messages = messages;
            tipLayout.setVisibility(View.GONE);
            allReadView.setVisibility(View.VISIBLE);
            adapter = new MessageAdapter(context, this.messages, messageRequest);
            listView.setAdapter(adapter);
        } else
            showTip(1);
    }

    @Override
    public void onMessageRead(int position) {
        // Position -1 comes only from the mark-all path; any other value is a single row.
        if (position != -1) {
            // Lowers the stored count by one without going below zero (3 becomes 2, 0 stays 0),
            // and the badge then shows the stored value.
            if (getUnreadCount() > 0) {
                PrefsUtil.putPreference("unread_message_num", getUnreadCount() - 1, context);
            }
            BadgeUtil.setBadgeCount(context, getUnreadCount());
            messages.get(position).setIsread(true);
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        } else {
            // Marks every message read in place and zeroes the stored count, so the badge is
            // cleared.
            for (MessageInfo info : messages) {
                if (!info.isIsread()) {
                    info.setIsread(true);
                }
            }
            PrefsUtil.putPreference("unread_message_num", 0, context);
            BadgeUtil.setBadgeCount(context, getUnreadCount());
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(AuthErrorInfo error) {
        listView.onRefreshAndLoadComplete();
        // Codes -10000 and 500001 get the server-invalid message, -1001 gets the network message,
        // and any other code shows the error's own errorMessage as a toast.
        switch (error.errorCode) {
            case -10000:
            case 500001:
                if (messages.size() > 0) {
                    ToastUtil.showToast(context, R.string.login_config_server_notvalid);
                } else
                    showTip(3);
                break;
            case -1001:
                if (messages.size() > 0) {
                    ToastUtil.showToast(context, R.string.network_connect_failure);
                } else
                    showTip(2);
                break;
            default:
                ToastUtil.showToast(context, error.errorMessage);
                break;
        }
    }

    /**
     * Types 1, 2 and 3 are "no messages", network failure and invalid server; any other value
     * shows the panel with its previous image and text. The "all read" button is hidden in every
     * case.
     */
    public void showTip(int tipType) {
        tipLayout.setVisibility(View.VISIBLE);
        allReadView.setVisibility(View.GONE);
        switch (tipType) {
            case 1:
                tipImage.setImageResource(R.drawable.img_no_comment);
                tipText.setText(R.string.message_no);
                break;
            case 2:
                tipImage.setImageResource(R.drawable.direc_list_fragment_exception_network);
                tipText.setText(R.string.network_connect_failure);
                break;
            case 3:
                tipImage.setImageResource(R.drawable.direc_list_fragment_exception_network);
                tipText.setText(R.string.login_config_server_notvalid);
                break;
        }
    }

    @Override
    public void clearUserDataAndRestart() {
        setLoadingText(ResourceUtil.getString(R.string.loading, context));
        showLoadingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen dismisses any loading dialog through cancelRequests.
        cancelRequests();
    }

    @Override
    public void cancelRequests() {
        cancelLoadingDialog();
    }
}
