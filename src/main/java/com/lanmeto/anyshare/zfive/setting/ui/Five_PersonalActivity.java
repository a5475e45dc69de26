/*
 * Shows the signed-in user's account details, read from AppPreferences, filling the bound text
 * views once in initView. Field binding comes from Five_PersonalActivity_ViewBinding, so the views
 * are null until that binding runs and must be bound before initView writes to them. The back row
 * and the back key both end the screen.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

/**
 * 个人信息
 */
public class Five_PersonalActivity extends BaseActivity {
    @BindView(R.id.tv_head)
    public ImageView tv_head;
    @BindView(R.id.tv_username)
    public Five_ASTextView tv_username;
    @BindView(R.id.tv_displayname)
    public Five_ASTextView tv_displayname;
    @BindView(R.id.tv_usertype)
    public Five_ASTextView tv_usertype;
    @BindView(R.id.tv_department)
    public Five_ASTextView tv_department;
    @BindView(R.id.tv_email)
    public Five_ASTextView tv_email;

    /**
     * The back row also reaches this through onClickView, so both exits share the same
     * finish-and-transition sequence.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePreviousTransition();
        super.onBackPressed();
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_personal, null);
    }

    @OnClick({R.id.ll_personal_back})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_personal_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void initView() {
        //用户账号
        String account = AppPreferences.getStringValue("account", "", activityContext);
        // Each string preference defaults to an empty string, so a missing value leaves its field
        // blank.
        tv_username.setText(account);
        //用户名
        String userName = AppPreferences.getStringValue("username", "", activityContext);
        tv_displayname.setText(userName);
        //邮箱
        String userEmail = AppPreferences.getStringValue("useremail", "", activityContext);
        tv_email.setText(userEmail);
        //用户类型：1--本地用户，2--域用户
        int userType = AppPreferences.getIntValue("usertype", 1, activityContext);//1--本地用户，2--域用户
        //用户类型
        Resources resources = activityContext.getResources();
        // usertype defaults to 1 when absent, which gives the local label; 2 gives the domain
        // label, 3 gives its own label, and any other value, for example 0 or 4, clears the text.
        if (userType == 1) {// 本地账户
            tv_usertype.setText(resources.getString(R.string.personal_type_local));
        } else if (userType == 2) {
            tv_usertype.setText(resources.getString(R.string.personal_type_domain));
        } else if (userType == 3) {
            tv_usertype.setText(resources.getString(R.string.personal_type_three));
        } else {
            tv_usertype.setText("");
        }
        //部门名称
        String dp = AppPreferences.getStringValue("departmentName", "", activityContext);
        tv_department.setText(dp);
    }
}
