/*
 * Shows the account, display name, department and email strings read from SharedPreference in text
 * views, and turns the stored numeric user type into a label. The back control and the system back
 * both go through onBackPressed to close the screen.
 */
package com.lanmeto.personal.personal

import android.view.View
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.personal.R
import kotlinx.android.synthetic.main.module_personal_activity_personal.*

/**
 * 用户信息类
 */
class PersonalActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        ll_personal_back.setOnClickListener(this)
        tv_username.text = SharedPreference.getString("account", "")
        tv_displayname.text = SharedPreference.getString("username", "")
        tv_department.text = SharedPreference.getString("departmentName", "")
        tv_email.text = SharedPreference.getString("useremail", "")

        // A missing usertype defaults to 1, so the local label shows. Any value other than 1, 2 or
        // 3 shows an empty string.
        val usertype = SharedPreference.getInt("usertype", 1)
        tv_usertype.text = when (usertype) {
            1 -> ValuesUtil.getString(R.string.personal_type_local)
            2 -> ValuesUtil.getString(R.string.personal_type_domain)
            3 -> ValuesUtil.getString(R.string.personal_type_three)
            else -> ""
        }
    }

    override fun createContentView(): View = View.inflate(activityContext, R.layout.module_personal_activity_personal, null)

    override fun onClick(v: View) {
        if (v.id == R.id.ll_personal_back) {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        finish()
        overridePreviousTransition()
        super.onBackPressed()
    }
}
