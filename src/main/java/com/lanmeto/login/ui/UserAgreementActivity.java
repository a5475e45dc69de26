/*
 * Shows an agreement text received through the launching intent. When the agree area is tapped, it
 * posts an acceptance request using the user id and token id passed in the same intent.
 * createContentView binds the two views, and initView needs them before it fills the text and
 * installs the click listener. Only a successful reply sets
 * CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT and finishes; other outcomes leave the screen open.
 */
package com.lanmeto.login.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.login.R;
import com.lanmeto.login.global.requestbean.UserAgreedBean;

/**
 * 用户协议界面
 */
public class UserAgreementActivity extends BaseActivity {
    public TextView agreementText;//协议内容显示
    public View agreeButton;//同意按钮

    @Override
    public void initView() {
        Intent intent = getIntent();
        String agreementContent = intent.getStringExtra("agreementText");
        String userid = intent.getStringExtra("userid");
        String tokenid = intent.getStringExtra("tokenid");

        // The intent must carry agreementText, because replace is called on it directly. Each
        // literal backslash followed by n becomes a real line break, so a backslash-n between two
        // sentences shows them on separate lines.
        agreementText.setText(agreementContent.replace("\\n", "\n"));

        String domain = SharedPreference.getDomain();
        String eacp = SharedPreference.getEacp();
        // Missing server settings only raise a toast; the agree listener is still installed and
        // the request can still be attempted.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(eacp)) {
            ToastUtils.showMessage(R.string.login_set_serverinfo);
        }

        // The lambda captures userid and tokenid from the intent read above, so every tap sends
        // the values this screen was started with.
        agreeButton.setOnClickListener(view -> {
            submitAgreement(userid, tokenid);
        });
    }

    @Override
    public View createContentView() {
        View rootView = View.inflate(activityContext, R.layout.activity_useragreement, null);

        agreementText = (TextView) rootView.findViewById(R.id.tv_agreement);
        agreeButton = rootView.findViewById(R.id.rl_agree);

        return rootView;
    }

    /**
     * 提交用户协议
     */
    private void submitAgreement(String userid, String tokenId) {
        UserAgreedBean bean = new UserAgreedBean();
        // The default builder is used with explicit user and token ids, because no login session
        // is passed in besides these two intent values.
        HttpHelper.defaultBuilder()
                .userId(userid)
                .tokenId(tokenId)
                .port(SharedPreference.getEacp())
                .reLoginAllowed(true)
                .build()
                .postObject(bean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        // Only SUCCESS is handled. Errors and loading states produce no message,
                        // and the screen stays open with the listener still active, so the user
                        // can tap again.
                        switch (result.status) {
                            case SUCCESS:
                                Intent agreeintent = new Intent();
                                setResult(ActivityCode.CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT, agreeintent);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
}
