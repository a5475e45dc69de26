/*
 * Shows the signed-in user's account, display name, email, user type and department, each read
 * from stored preferences. The user type is stored as 1, 2 or 3, mapped to three string resources,
 * and any other value leaves that field blank. A missing string value shows as empty text.
 */
package com.lanmeto.anyshare.setting.ui;

import android.content.res.Resources;
import android.view.View;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PersonalActivity extends BaseActivity {
    /**
     * 用户名
     */
    @ViewInject(R.id.tv_username)
    private ASTextView usernameTv;
    /**
     * 全名
     */
    @ViewInject(R.id.tv_displayname)
    private ASTextView displayNameTv;
    /**
     * 用户类型
     */
    @ViewInject(R.id.tv_usertype)
    private ASTextView userTypeTv;
    /**
     * 部门
     */
    @ViewInject(R.id.tv_department)
    private ASTextView departmentTv;
    /**
     * 邮箱
     */
    @ViewInject(R.id.tv_email)
    private ASTextView emailTv;


    /**
     * 返回键
     */
    @OnClick({R.id.ll_personal_back})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_personal_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_personal, null);
        return view;
    }

    @Override
    public void initViews() {
        // Unlike the other screens, this injects through the activity itself rather than the
        // inflated view, so the fields are set only once this call runs.
        ViewUtils.inject(this);
        String account = PrefsUtil.getString("account", "", context);
        usernameTv.setText(account);
        String username = PrefsUtil.getString("username", "", context);
        displayNameTv.setText(username);
        String email = PrefsUtil.getString("useremail", "", context);
        emailTv.setText(email);
        // With no stored value the default of 1 shows the local user type.
        int userType = PrefsUtil.getInt("usertype", 1, context);
        Resources resources = context.getResources();
        if (userType == 1) {
            userTypeTv.setText(resources.getString(R.string.personal_type_local));
        } else if (userType == 2) {
            userTypeTv.setText(resources.getString(R.string.personal_type_domain));
        } else if (userType == 3) {
            userTypeTv.setText(resources.getString(R.string.personal_type_three));
        } else {
            userTypeTv.setText("");
        }
        String department = PrefsUtil.getString("departmentName", "", context);
        departmentTv.setText(department);
    }

    @Override
    public void onBackPressed() {
        // The screen finishes and plays its exit animation before the base back handling runs.
        finish();
        finishAnimation();
        super.onBackPressed();
    }
}
