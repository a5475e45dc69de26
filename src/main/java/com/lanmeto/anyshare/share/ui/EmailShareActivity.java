/*
 * Shows an email-share screen for the ShareInfo passed in the "shareObject" intent extra.
 * createContentView finds the views and wires the listeners, and initView fills the title, link
 * and expiry lines; initView uses those views, so it must run after createContentView. The
 * recipient field reports emptiness through a listener that enables or greys out the send button.
 * Pressing send checks the network, rejects an empty address list with a toast, and otherwise
 * shows a sending dialog. The three text lines are kept in fields so buildHtmlContent can join
 * them into one HTML block.
 */
package com.lanmeto.anyshare.share.ui;

import android.view.View;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.MailAddressLayout;
import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.LoadingDialog;

import java.util.Date;

/**
 * 邮件分享
 */
public class EmailShareActivity extends BaseActivity implements View.OnClickListener{

    private MailAddressLayout              addressLayout;
    private ASTextView                     cancelButton;
    private ASTextView                     sendButton;
    private ASTextView                     titleView;
    private ASTextView                     urlView;
    private ASTextView                     dateView;
    private ShareInfo                      shareInfo           = null;
    private String                         titleText           = null;
    private String                         linkText            = null;
    private String                         dateText            = null;
    /**
     * Created at the end of initView, which must run before a send click reaches show().
     */
    private LoadingDialog                  loadingDialog4      = null;

    /**
     * 根据内容，构造html数据
     */
    private String buildHtmlContent() {
        // Joins the three lines with <br> inside one div. Because initView rewrote linkText as an
        // anchor tag, the link is clickable in the HTML while the screen shows the bare URL.
        StringBuffer htmlContent = new StringBuffer("");

        htmlContent.append("<div>");
        htmlContent.append(titleText);
        htmlContent.append("<br>");
        htmlContent.append(linkText);
        htmlContent.append("<br>");
        htmlContent.append(dateText);
        htmlContent.append("</div>");

        return htmlContent.toString();
    }

    //设置按钮是否可点击
    public void updateSendButton(boolean isEmpty) {
        sendButton.setEnabled(!isEmpty);
        // Grey text when disabled and white when enabled, so the colour always matches the enabled
        // state.
        sendButton.setTextColor(ValuesUtil.getColor(isEmpty ? R.color.gray_A0A0A0 : R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mail_share_cancel:
                super.onBackPressed();
                break;
            case R.id.tv_mail_share_send: // 点击发送按钮
                // When the network check fails, the click does nothing further here.
                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                    // An empty or null address list stops the send with a toast and leaves the
                    // dialog hidden.
                    if (CommonUtils.isNullOrEmpty(addressLayout.getContent(activityContext))) {
                        ToastUtils.showMessage(R.string.share_mail_send_fail_illegal_address);
                        return;
                    }

                    loadingDialog4.show();
                }
                break;
        }
    }

    @Override
    public void initView() {
        // 获取Intent中的分享对象
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareObject");

        titleText = ValuesUtil.getString(R.string.share_mail_file_title);
        // A size of -1 marks a folder, which switches to the folder title template before the user
        // name and share name are filled in.
        if (shareInfo.getSize() == -1) {
            titleText = ValuesUtil.getString(R.string.share_mail_folder_title);
        }

        // 邮件正文
        titleText = String.format(titleText, SharedPreference.getString("username",""), shareInfo.getShareName());
        linkText = String.format(ValuesUtil.getString(R.string.share_mail_link), shareInfo.getShareUrl());
        // getEndtime is divided by 1000 before it is used as Date milliseconds, so it is read as
        // microseconds: for example, 5,000,000 becomes Date(5000), five seconds after the epoch.
        dateText = String.format(ValuesUtil.getString(R.string.share_mail_date), TimeUtil.getStandardTimeWithYMD(new Date(shareInfo.getEndtime() / 1000)));
        titleView.setText(titleText);
        urlView.setText(linkText);
        dateView.setText(dateText);

        // Runs after the views are filled, so the screen keeps the plain URL while the field now
        // holds the anchor-wrapped link that buildHtmlContent uses.
        linkText = String.format(ValuesUtil.getString(R.string.share_mail_link), "<a href=\"" + shareInfo.getShareUrl() + "\">" + shareInfo.getShareUrl() + "</a>"); //html标识链接
        loadingDialog4 = new LoadingDialog(activityContext);
        loadingDialog4.setMessage(ValuesUtil.getString(R.string.loading_is_sending));
    }

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_share_mail,null);
        cancelButton = (ASTextView) view.findViewById(R.id.tv_mail_share_cancel);
        sendButton = (ASTextView) view.findViewById(R.id.tv_mail_share_send);
        addressLayout = (MailAddressLayout) view.findViewById(R.id.et_mail_consignee);
        titleView = (ASTextView) view.findViewById(R.id.tv_mail_share_title);
        urlView = (ASTextView) view.findViewById(R.id.tv_mail_share_url);
        dateView = (ASTextView) view.findViewById(R.id.tv_mail_share_date);
        // 添加监听
        cancelButton.setOnClickListener(this);
        // Both buttons go to onClick, which picks the action by view id.
        sendButton.setOnClickListener(this);
        // The address layout reports whether its content is empty, and that keeps the send button
        // state in step as the user types.
        addressLayout.setTextListener(new MailAddressLayout.IEditTextListener() {
            @Override
            public void checkEmpty(boolean isEmpty) {
                updateSendButton(isEmpty);
            }
        });
        return view;
    }

}
