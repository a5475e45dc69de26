/*
 * Shows the user's message list and lets them mark messages read, one at a time or all together.
 * initView builds a MessageClient and a MessagePresenter from the stored domain and port, checks
 * connectivity, and starts a load. Results come back through the MessageView callbacks implemented
 * here: showMessages, showError and showMessagesRead. messageList is shared by all of these
 * methods. Its size decides whether a failure shows a toast over existing content or the
 * full-screen tip panel. Tapping an item and confirming the mark-all dialog both send message ids
 * to presenter.handleAction. showMessagesRead then updates the read flags, the stored unread count
 * and the app badge.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import android.content.DialogInterface;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.messagelist.MessagePresenter;
import com.lanmeto.anyshare.messagelist.MessageView;
import com.lanmeto.anyshare.zfive.customview.DebouncedItemClickListener;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.listview.Five_XSwipeRefreshListView;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.MessageClient;
import com.lanmeto.libcommon.zfive.bean.Five_MessageInfo;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class Five_ShareMessageActivity extends BaseActivity implements MessageView {

    @BindView(R.id.tv_title)
    public Five_ASTextView tv_title;
    @BindView(R.id.tv_all_read)
    public Five_ASTextView tv_all_read;
    @BindView(R.id.lv_message)
    public Five_XSwipeRefreshListView lv_message;
    @BindView(R.id.lv_tip)
    public LinearLayout lv_tip;
    @BindView(R.id.iv_tip)
    public ImageView iv_tip;
    @BindView(R.id.tv_tip)
    public Five_ASTextView tv_tip;

    private MessagePresenter presenter;
    /**
     * Created once in initView and handed both to the presenter and to every MessageAdapter, so
     * they share the same client.
     */
    private MessageClient requestParams;
    /**
     * Replaced only when a load returns a non-empty list. An empty result leaves the previous list
     * in place.
     */
    private ArrayList<Five_MessageInfo> messageList;
    private MessageAdapter messageAdapter;

    @OnClick({R.id.ll_back, R.id.tv_all_read})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_all_read:
                showMarkAllReadDialog();
                break;
        }
    }

    public void showMarkAllReadDialog() {
        // With no network the method returns without showing the dialog and without any message to
        // the user.
        if (!NetworkUtils2.isNetworkAvailable(activityContext)) {
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext, -1, -1, activityContext.getResources().getColor(R.color.blue_047AFF), -1, null);
        builder.setMessage(ResourceUtil.getString(R.string.message_dialog_message, activityContext));
        builder.setTitle(ResourceUtil.getString(R.string.my_message_isread, activityContext));
        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, activityContext),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, activityContext),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // i counts only unread entries, so the array is filled at consecutive
                            // indices. For example, read flags [true, false, false] with ids a, b,
                            // c give jArray [b, c] at indices 0 and 1.
                            int i = 0;
                            JSONArray jArray = new JSONArray();
                            for (Iterator iterator = messageList
                                    .iterator(); iterator.hasNext();) {
                                Five_MessageInfo msginfo = (Five_MessageInfo) iterator.next();
                                if (!msginfo.isIsread()) {
                                    jArray.put(i, msginfo.getId());
                                    i++;
                                }
                            }
                            // If every message is already read, no request is sent. The dialog is
                            // still dismissed below.
                            if (jArray.length() > 0) {
                                // A position of -1 is the value showMessagesRead treats as
                                // mark-all, which resets the stored count to zero.
                                presenter.handleAction(false, -1, jArray, -1, "", true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public int getUnreadCount() {
        // The unread count is kept in preferences under "unread_message_num". It reads 0 when
        // nothing has been stored yet.
        return AppPreferences.getIntValue("unread_message_num", 0, activityContext);
    }

    /**
     * The tip panel replaces the list's content: 1 means no messages, 2 means a network failure,
     * and 3 uses the server-config text. Any other code still shows the panel and hides
     * tv_all_read, but keeps whatever image and text were set before.
     */
    public void showStatusTip(int code) {
        lv_tip.setVisibility(View.VISIBLE);
        tv_all_read.setVisibility(View.GONE);
        switch (code) {
            case 1:
                iv_tip.setImageResource(R.drawable.img_no_comment);
                tv_tip.setText(R.string.message_no);
                break;
            case 2:
                iv_tip.setImageResource(R.drawable.direc_list_fragment_exception_network);
                tv_tip.setText(R.string.network_connect_failure);
                break;
            case 3:
                iv_tip.setImageResource(R.drawable.direc_list_fragment_exception_network);
                tv_tip.setText(R.string.login_config_server_notvalid);
                break;
        }
    }

    @Override
    public void showMessages(ArrayList<Five_MessageInfo> messages) {
        // The refresh indicator is stopped first, so it ends whether or not any messages arrived.
        lv_message.onRefreshAndLoadComplete();
        if (messages.size() > 0) {
            messageList = messages;
            lv_tip.setVisibility(View.GONE);
            tv_all_read.setVisibility(View.VISIBLE);
            // Each non-empty result gets a new adapter and replaces the old one. The panel is
            // hidden and the mark-all action is shown again.
            messageAdapter = new MessageAdapter(activityContext, messageList, requestParams);
            lv_message.setAdapter(messageAdapter);
        } else {
            showStatusTip(1);
        }

    }

    @Override
    public void showLoading() {
        setLoadingText(ResourceUtil.getString(R.string.loading, activityContext));
        showLoadingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the loading dialog on pause means a dialog opened by showLoading does not
        // stay up while the activity is in the background.
        hideLoading();
    }

    @Override
    public void hideLoading() {
        cancelLoadingDialog();
    }

    @Override
    public void initView() {
        // The footer is disabled to match the empty onLoadMore below. The list loads in one
        // request, with no paging.
        lv_message.setFooterViewEnable(false);
        tv_title.setText(ResourceUtil.getString(R.string.setting_my_message, activityContext));

        // The port is read from the "eacp" preference and falls back to
        // TransportConfig.DEFAULT_PORT when that preference is unset.
        requestParams = new MessageClient(activityContext, AppPreferences.getDomain(activityContext), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, activityContext));
        presenter = new MessagePresenter(this, activityContext, requestParams);
        // Starting with an empty list keeps the size checks in the error callbacks valid before
        // the first result arrives.
        messageList = new ArrayList<Five_MessageInfo>();
        // The first load runs only when checkBeforeSendReq returns true. Otherwise its callbacks
        // show tip 2 or 3 on an empty screen.
        if (NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {
            @Override
            public void onNetDisconnect() {
                // 断网
                showStatusTip(2);

            }

            @Override
            public void onConServiceDisconnect() {
                // 服务器未开启
                showStatusTip(3);
            }
        })) {
            presenter.loadMessages();
        }

        lv_message.setOnRefreshAndLoadListener(new Five_XSwipeRefreshListView.RefreshAndLoadListener() {

            @Override
            public void onRefresh() {
                // A refresh uses the same check. If messages are already shown, a failure only
                // shows a toast so the list stays visible. The panel appears only when the list is
                // empty.
                if (NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {

                    @Override
                    public void onNetDisconnect() {
                        // 断网

                        lv_message.onRefreshAndLoadComplete();
                        if (messageList.size() > 0) {
                            ToastUtils2.showToastSafely(activityContext, R.string.network_connect_failure);
                            return;
                        }
                        showStatusTip(2);

                    }

                    @Override
                    public void onConServiceDisconnect() {
                        // 服务器未开启
                        lv_message.onRefreshAndLoadComplete();
                        if (messageList.size() > 0) {
                            ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_notvalid);
                            return;
                        }
                        showStatusTip(3);
                    }
                })) {
                    presenter.loadMessages();
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

        lv_message.setOnItemClickListener(new DebouncedItemClickListener() {

            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONArray jArray = new JSONArray();
                try {
                    // position indexes messageList directly and is passed on, so showMessagesRead
                    // can later mark the same entry as read.
                    Five_MessageInfo info = messageList.get(position);
                    jArray.put(0, info.getId());
                    // The message's current read flag, type, URL and directory flag go to the
                    // presenter together with the list position.
                    presenter.handleAction(info.isIsread(), info.getType(), jArray, position, info.getUrl(), info.isIsdir());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_sharemessage, null);
    }

    @Override
    public void showMessagesRead(int position) {
        // Here a single message was opened. The stored count is lowered by one but never below
        // zero: a stored 3 becomes 2 and the badge shows 2, while a stored 0 stays 0.
        if (position != -1) {
            if (getUnreadCount() > 0) {
                AppPreferences.setIntValue("unread_message_num", getUnreadCount() - 1, activityContext);
            }
            BadgeUtil.setBadgeCount(getUnreadCount());
            messageList.get(position).setIsread(true);
            // The adapter is given the list again and told to redraw, so the changed read flag
            // appears right away.
            messageAdapter.setMessages(messageList);
            messageAdapter.notifyDataSetChanged();
        } else {
            // The mark-all path sets every entry to read and zeroes the stored count, instead of
            // subtracting the number of entries it changed.
            for (Iterator iterator = messageList.iterator(); iterator.hasNext();) {
                Five_MessageInfo msginfo = (Five_MessageInfo) iterator.next();
                if (!msginfo.isIsread()) {
                    msginfo.setIsread(true);
                }
            }
            AppPreferences.setIntValue("unread_message_num", 0, activityContext);
            BadgeUtil.setBadgeCount(getUnreadCount());
            messageAdapter.setMessages(messageList);
            messageAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showError(FileInfo errorInfo) {
        lv_message.onRefreshAndLoadComplete();
        // Code -1001 maps to the network-failure text. Code -10000 falls through to 500001, and
        // both map to the server-config text. Any other code shows errorInfo.name in a toast and
        // leaves the screen as it is.
        switch (errorInfo.kind) {
            case -1001:
                // 网络异常
                if (messageList.size() > 0) {
                    ToastUtils2.showToastSafely(activityContext, R.string.network_connect_failure);
                    return;
                }
                showStatusTip(2);
                break;
            case -10000:
                // 服务器配置异常
            case 500001:
                if (messageList.size() > 0) {
                    ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_notvalid);
                    return;
                }
                showStatusTip(3);
                break;
            default:
                ToastUtils2.showToast(activityContext, errorInfo.name);
                break;
        }
    }

}
