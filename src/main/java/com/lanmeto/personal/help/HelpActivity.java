/*
 * Shows the help screen and, when a row is tapped, builds a help-document URL from baseUrl, the
 * chosen language and the app's major.minor version. It passes that URL in the url extra to
 * QuickStartActivity, which loads it in a web view. The back row closes the screen.
 */
package com.lanmeto.personal.help;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.utils.LogUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;
import com.lanmeto.personal.R2;

/**
 * description: 帮助界面
 */
public class HelpActivity extends BaseActivity {
    @BindView(R2.id.tv_title)
    public ASTextView tv_title;
    /**
     * Prefix of both help URLs; onClickView appends the path and query string to it.
     */
    public String baseUrl="https://help.example";
    @Override
    public void initView() {
        tv_title.setText(R.string.help);
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.module_personal_activity_help, null);
    }

    @OnClick({R2.id.rl_quick_start,R2.id.rl_online_help,R2.id.ll_back})
    public void onClickView(View view){
        int id = view.getId();
        String language;
        // A language flag of 2 forces the tag zh-Hant; any other flag uses the system language
        // that SystemUtil returns.
        if(SharedPreference.getLanguageFlag()!= 2){
            language=SystemUtil.getLanguage(this);
        }else {
            language="zh-Hant";
        }
        String versionName = SystemUtil.getVersionName();
        /**
         * 快速入门
         */
        if(id==R.id.rl_quick_start){
            // The page opens only when checkBeforeSendReq returns true; otherwise this tap does
            // nothing.
            if(NetWorkCheckUtils.checkBeforeSendReq()){
                // The version is cut at its last dot, so 7.0.12 becomes 7.0. A version name with
                // no dot makes lastIndexOf return -1, and substring then throws.
                String urlQuickAction=baseUrl+"/documents?document=anyshare-getting-started&platform=Android&language="+language+"&version="+versionName.substring(0, versionName.lastIndexOf("."));
                LogUtils.d(HelpActivity.class.getSimpleName(), "快速入门  url："+urlQuickAction);
                Intent intent = new Intent(activityContext,QuickStartActivity.class);
                intent.putExtra("url",urlQuickAction);
                startActivity(intent);
            }
        }
        /**
         * 在线帮助
         */
        else if(id==R.id.rl_online_help){
            if(NetWorkCheckUtils.checkBeforeSendReq()){
                // Same URL shape as the quick-start branch, with only the document parameter
                // different.
                String urlOnlineHelp=baseUrl+"/documents?document=anyshare-user-manual&platform=Android&language="+language+"&version="+versionName.substring(0, versionName.lastIndexOf("."));
                LogUtils.d(HelpActivity.class.getSimpleName(), "在线帮助 url："+urlOnlineHelp);
                Intent intent = new Intent(activityContext,QuickStartActivity.class);
                intent.putExtra("url",urlOnlineHelp);
                startActivity(intent);
            }
        }
        /**
         * 返回
         */
        else if(id==R.id.ll_back){
            onBackPressed();
        }
    }
}
