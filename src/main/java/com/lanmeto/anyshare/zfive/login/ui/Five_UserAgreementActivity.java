/*
 * Shows the user agreement text passed in the launching Intent and, when the agree view is tapped,
 * reports acceptance through LoginClient.agreeTermsOfUse with the user and token ids from the same
 * Intent. The client is created only when both a domain and a port are stored, and submitAgreement
 * does nothing without it. On success the activity returns CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT
 * to its caller and finishes; on failure it stays open.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.Intent;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

/**
 * 用户协议
 */
public class Five_UserAgreementActivity extends BaseActivity {
    private LoginClient agreementService;

    /**
     * Assigned by Five_UserAgreementActivity_ViewBinding from the ids named in these annotations.
     */
    @BindView(R.id.tv_agreement)
    public TextView tv_agreement;   //用户协议文本
    @BindView(R.id.rl_agree)
    public View tv_agree;  //同意

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_useragreement, null);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        String text = intent.getStringExtra("agreementText");
        final String userId = intent.getStringExtra("userid");
        final String tokenId = intent.getStringExtra("tokenid");
        // Turns each literal backslash-n pair in the received text into a real line break before
        // display.
        tv_agreement.setText(text.replace("\\n", "\n"));

        String dip = AppPreferences.getDomain(activityContext);
        String port = AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, activityContext);
        // With no server settings only a blocking toast is shown and agreementService stays null,
        // so tapping agree then has no effect.
        if (TextUtils.isEmpty(dip) || TextUtils.isEmpty(port)) {
            ToastUtils2.showToastAndBlock(activityContext, R.string.login_set_serverinfo);  //ip和端口为空，请先设置服务器信息
        }else{
            agreementService = new LoginClient(activityContext,dip,port);
        }

        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAgreement(userId,tokenId);
            }
        });

    }



    private void submitAgreement(String userId, String tokenId) {

        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
            return;
        }
        // 未设置服务器信息时没有可用的客户端
        if (agreementService == null) {
            return;
        }
        agreementService.agreeTermsOfUse(userId, tokenId, new LoginClient.TermsCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                setResult(ActivityCode.CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT,intent);
                finish();
            }

            // A failed request leaves the page open with no message, so the user can tap agree
            // again.
            @Override
            public void onFailure() {
                //nothing
            }
        });
    }
}
