/*
 * Shows a third-party sign-in screen whose three buttons are bound and wired in createContentView,
 * while initView reads the OAuthInfo passed in under "oauth". The third-party button hands that
 * info to ANThirdCertificateActivity. When that screen returns with CODE_THIRD_LOGIN_JUMP, the
 * AuthInfoNew it produced is passed back to this screen's own caller with the same result code,
 * and this screen finishes. The other two buttons either finish straight back to the caller or
 * open LoginActivity and then finish.
 */
package com.lanmeto.login.ui;

import android.content.Intent;
import android.view.View;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.bean.login.OAuthInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.login.R;

/**
 * 第三方登录界面
 */
public class ThirdLoginActivity extends BaseActivity implements View.OnClickListener {
    private ASTextView thirdLoginButton;//第三方登录按钮
    private ASTextView switchLoginButton;//换个账号登录按钮
    private ASTextView serverSettingButton;//设置服务器按钮
    private OAuthInfo oauthInfo;//OAuth信息

    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, ValuesUtil.getColor(R.color.app_start_background));
        StatusBarHelper.setLightStatusBar(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code only, not on request code 2 used in onClick. A
        // CODE_THIRD_LOGIN_JUMP result is expected to carry data with an "authinfonew" extra,
        // because data is dereferenced without a check.
        switch (resultCode) {
            case ActivityCode.CODE_THIRD_LOGIN_JUMP:
                //接收第三方登录的结果
                AuthInfoNew info = (AuthInfoNew) data
                        .getSerializableExtra("authinfonew");
                // The AuthInfoNew is repackaged under the same key and returned with the same
                // result code, so this screen's caller receives it in the same shape the
                // certificate screen produced. Finishing afterwards removes this intermediate
                // screen from the back stack.
                Intent intent = new Intent();
                intent.putExtra("authinfonew", info);
                setResult(ActivityCode.CODE_THIRD_LOGIN_JUMP, intent);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_third_login) {
            //第三方登录
            Intent thirdLoginIntent = new Intent();
            thirdLoginIntent.setClass(this, ANThirdCertificateActivity.class);
            // Forwards the OAuthInfo read in initView, which is null if the launching intent had
            // no "oauth" extra.
            thirdLoginIntent.putExtra("oauth", oauthInfo);
            startActivityForResult(thirdLoginIntent, 2);
        } else if (id == R.id.tv_switchlogin) {
            //换个用户登录
            finish();
        } else if (id == R.id.tv_serverSetting) {
            //服务器设置
            Intent intent = new Intent();
            // Opens the login screen and finishes this one, so pressing back from the login screen
            // does not return here.
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void initView() {
        //获取传过来的参数
        oauthInfo = (OAuthInfo) getIntent().getSerializableExtra("oauth");
    }

    @Override
    public View createContentView() {
        View rootView = View.inflate(activityContext, R.layout.activity_thirdlogin, null);
        //初始化控件
        thirdLoginButton = (ASTextView) rootView.findViewById(R.id.tv_third_login);
        switchLoginButton = (ASTextView) rootView.findViewById(R.id.tv_switchlogin);
        serverSettingButton = (ASTextView) rootView.findViewById(R.id.tv_serverSetting);
        //设置监听
        thirdLoginButton.setOnClickListener(this);
        switchLoginButton.setOnClickListener(this);
        serverSettingButton.setOnClickListener(this);
        return rootView;
    }
}
