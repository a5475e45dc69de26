/*
 * Personal tab page: it shows the user's name, account, unread message count and storage quota,
 * and opens the related screens. Each time the page loads it first fills every view from
 * SharedPreference, then asks the server for the quota; a successful reply is stored and drawn
 * again through the same showQuota. The unread count shown here is the one other parts of the
 * module store under unread_message_num; this page only reads it. All rows share one click
 * listener that routes by view id, and every click ends with the transition of the hosting
 * activity.
 */
package com.lanmeto.personal.personal;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.QuotaInfo;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;
import com.lanmeto.personal.global.requestbean.UserQuotaBean;
import com.lanmeto.personal.help.HelpActivity;
import com.lanmeto.personal.recyclebin.ui.RecycleBinActivity;
import com.lanmeto.personal.setting.SettingActivity;

import org.json.JSONException;

/**
 * 个人模块首页（主界面第四个标签）：用户名、账号和空间配额，及消息、回收站、设置、帮助、隐私政策、服务协议入口
 */
@Route(path = "/personal/PersonalFragment")
public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in createView and used by onLazyLoad and showQuota, so createView must have run before
     * either.
     */
    private ASTextView nameText, accountText, quotaText, messageCountText;
    private ProgressBar quotaBar;

    @Override
    protected View createView() {
        View view = View.inflate(fragmentContext, R.layout.module_personal_fragment_personal, null);
        nameText = view.findViewById(R.id.tv_personal_name);
        accountText = view.findViewById(R.id.tv_personal_account);
        quotaText = view.findViewById(R.id.tv_userquota);
        quotaBar = view.findViewById(R.id.pb_userquota);
        messageCountText = view.findViewById(R.id.tv_mymessage_sum);
        // All seven rows share this fragment as listener; onClick tells them apart by id, so a new
        // row needs an id here and a branch there.
        for (int id : new int[]{R.id.ll_personal_userinfo, R.id.rl_mymessage, R.id.rl_recyclebin, R.id.rl_setting,
                R.id.rl_help, R.id.rl_privacy_policy, R.id.rl_service_agreement}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    /**
     * Runs each time the tab is shown: the stored values first, then the quota from the server.
     */
    @Override
    protected void onLazyLoad() {
        nameText.setText(SharedPreference.getString("username", ""));
        accountText.setText(SharedPreference.getAccount());
        // Written by the message loading code; 0 is used when nothing has been stored yet.
        int unread = SharedPreference.getInt("unread_message_num", 0);
        messageCountText.setText(String.valueOf(unread));
        // The number is hidden at zero; for example, 3 unread shows "3".
        messageCountText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Drawn from the stored values first, so the bar shows the last known quota before the
        // reply, or with no network at all.
        showQuota();
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(new UserQuotaBean(), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> result) {
                // A failed or pending result changes nothing, so the stored quota stays on screen.
                if (result.status == Resource.Status.SUCCESS) {
                    try {
                        QuotaInfo quotaInfo = new QuotaInfo(result.data);
                        // Stored before drawing, because showQuota reads only from
                        // SharedPreference and not from the reply.
                        SharedPreference.setTotalQuota(quotaInfo.quota);
                        SharedPreference.setUsedQuota(quotaInfo.used);
                        showQuota();
                    } catch (JSONException e) {
                        // A body that cannot be parsed leaves the previous stored values and view
                        // as they were.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showQuota() {
        long used = SharedPreference.getUsedQuota();
        long total = SharedPreference.getTotalQuota();
        quotaText.setText(String.format(ValuesUtil.getString(R.string.personal_quota),
                SdcardFileUtil.FormetFileSize(used), SdcardFileUtil.FormetFileSize(total)));
        // The multiplication happens in long before dividing: for example, used 250 and total 1000
        // give 25000 / 1000 = 25; when total is 0 the bar shows 0 instead of dividing by zero.
        quotaBar.setProgress(total > 0 ? (int) (used * 100 / total) : 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_personal_userinfo) {
            // Some screens are opened by class with an Intent and others by route path; the Intent
            // targets do not go through the router.
            startActivity(new Intent(fragmentContext, PersonalActivity.class));
        } else if (id == R.id.rl_mymessage) {
            ARouter.getInstance().build("/personal/ShareMessageActivity").navigation();
        } else if (id == R.id.rl_recyclebin) {
            startActivity(new Intent(fragmentContext, RecycleBinActivity.class));
        } else if (id == R.id.rl_setting) {
            startActivity(new Intent(fragmentContext, SettingActivity.class));
        } else if (id == R.id.rl_help) {
            startActivity(new Intent(fragmentContext, HelpActivity.class));
        } else if (id == R.id.rl_privacy_policy) {
            ARouter.getInstance().build("/personal/PrivacyPolicyActivity").navigation();
        } else if (id == R.id.rl_service_agreement) {
            ARouter.getInstance().build("/personal/ServiceAgreementActivity").navigation();
        }
        // Runs after every click, including one whose id matches no branch.
        baseActivity.overrideNextTransition();
    }
}
