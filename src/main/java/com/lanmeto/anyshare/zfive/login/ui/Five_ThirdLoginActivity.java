/*
 * Offers a third-party login entry point: the OAuth info passed in under "oauth" is forwarded,
 * with the saved domain and application port (default "9998"), to Five_ANThirdCertificateActivity,
 * started for a result. A successful result's "authinfonew" is relayed unchanged to this
 * activity's caller with RESULT_OK before finishing. The other two buttons either close this
 * screen or swap it for Five_LoginActivity.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.Intent;
import android.view.View;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.bean.login.Five_AuthInfoNew;
import com.lanmeto.libcommon.zfive.bean.login.Five_OAuthInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

public class Five_ThirdLoginActivity extends BaseActivity implements View.OnClickListener {

    private Five_OAuthInfo oauthInfo;

    private Five_ASTextView thirdLoginButton;

    private Five_ASTextView switchLoginButton;

    private Five_ASTextView serverSettingButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; a non-OK result leaves this screen open.
        if (resultCode == RESULT_OK) {
            Five_AuthInfoNew authInfo = (Five_AuthInfoNew) data
                    .getSerializableExtra("authinfonew");
            Intent dataIntent = new Intent();
            dataIntent.putExtra("authinfonew", authInfo);
            setResult(RESULT_OK, dataIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_third_login:
                Intent intent = new Intent();
                intent.setClass(this, Five_ANThirdCertificateActivity.class);
                intent.putExtra("oauth", oauthInfo);
                intent.putExtra("domain", AppPreferences.getDomain(activityContext));
                intent.putExtra("eacp", AppPreferences.getStringValue("eacp", "9998", activityContext));
                // Request code 2 is passed, but onActivityResult accepts any code.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_switchlogin:
                finish();
                break;
            case R.id.tv_serverSetting:
                Intent goLogin = new Intent();
                goLogin.setClass(this, Five_LoginActivity.class);
                // Replaces this screen with Five_LoginActivity rather than returning a result to
                // the caller.
                startActivity(goLogin);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        // Read once at setup; stays null when the starting intent has no "oauth" extra, and is
        // then forwarded as null.
        oauthInfo = (Five_OAuthInfo) getIntent().getSerializableExtra("oauth");
    }

    @Override
    public View createContentView() {
        View rootview = View.inflate(activityContext, R.layout.zfive_activity_thirdlogin, null);
        thirdLoginButton = (Five_ASTextView) rootview.findViewById(R.id.tv_third_login);
        switchLoginButton = (Five_ASTextView) rootview.findViewById(R.id.tv_switchlogin);
        serverSettingButton = (Five_ASTextView) rootview.findViewById(R.id.tv_serverSetting);
        thirdLoginButton.setOnClickListener(this);
        switchLoginButton.setOnClickListener(this);
        serverSettingButton.setOnClickListener(this);
        return rootview;
    }
}
