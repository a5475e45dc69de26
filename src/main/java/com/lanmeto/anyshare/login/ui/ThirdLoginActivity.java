/*
 * Presents the third-party login entry: one button starts the certificate screen with the OAuth
 * data, the saved domain and the app port, and its result is passed back to whoever opened this
 * screen. The other two buttons close this screen or open the normal login screen in its place.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.Intent;
import android.view.View;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.bean.login.OAuthInfo;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lanmeto.libcommon.global.ActivityCode;

/**
 * 包 名: com.lanmeto.anyshare.login.ui
 */
public class ThirdLoginActivity extends BaseActivity implements View.OnClickListener {
    private ASTextView switchLoginButton;
    private ASTextView switchLoginLabel;
    private ASTextView serverSettingButton;

    /**
     * Read from the "oauth" intent extra in initViews and passed on unchanged when the certificate
     * screen starts.
     */
    private OAuthInfo oauthInfo;

    @Override
    public View createContentView() {
        View root = View.inflate(context, R.layout.activity_thirdlogin, null);
        switchLoginButton = (ASTextView) root.findViewById(R.id.tv_third_login);
        switchLoginLabel = (ASTextView) root.findViewById(R.id.tv_switchlogin);
        serverSettingButton = (ASTextView) root.findViewById(R.id.tv_serverSetting);
        switchLoginButton.setOnClickListener(this);
        switchLoginLabel.setOnClickListener(this);
        serverSettingButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void initViews() {
        oauthInfo = (OAuthInfo) getIntent().getSerializableExtra("oauth");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code; only CODE_THIRD_LOGIN_JUMP is acted
        // on, and its "authinfonew" extra is passed on under the same key and code before this
        // screen closes.
        switch (resultCode) {
            case ActivityCode.CODE_THIRD_LOGIN_JUMP:
                AuthInfoNew _info = (AuthInfoNew) data.getSerializableExtra("authinfonew");
                Intent intent = new Intent();
                intent.putExtra("authinfonew", _info);
                setResult(ActivityCode.CODE_THIRD_LOGIN_JUMP, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_third_login:
                intent.setClass(this, ANThirdCertificateActivity.class);
                intent.putExtra("oauth", oauthInfo);
                intent.putExtra("domain", PrefsUtil.getDomain(context));
                // The saved app port is sent along, falling back to 9998 when none is stored.
                intent.putExtra("eacp", PrefsUtil.getString("eacp", "9998", context));

                // The result comes back through onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_switchlogin:
                finish();
                break;
            case R.id.tv_serverSetting:
                // Opens LoginActivity and closes this screen, so going back does not return here.
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
            default:
                break;
        }
    }
}
