/*
 * Shows a help prompt with two actions: open a getting-started page inside the app, or dismiss.
 * Views are bound in onCreate and unbound in onDestroy, and both actions finish the activity.
 */
package com.lanmeto.anyshare.file.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.personal.help.QuickStartActivity;

public class FresherHelperActivity extends Activity {
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fresherhelper);
        unbinder = ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_fresherhelper_checkdetail, R.id.ib_fresherman_cancel})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tv_fresherhelper_checkdetail: {
                //应用内跳转文档中心详情页面
                int flag = SharedPreference.getLanguageFlag();
                // Language flag 2 forces the zh-Hant code; any other flag uses the system
                // language.
                String liststr = (flag == 2) ? "zh-Hant" : SystemUtil.getLanguage(this);
                String pattern = "https://help.example/documents?document=anyshare-getting-started&platform=Android&language=%1$s&version=%2$s";
                String str = SystemUtil.getVersionName();
                // The version name is cut at its last dot, so 3.2.1 becomes 3.2 before it is put
                // into the address.
                String vsname = str.substring(0, str.lastIndexOf("."));
                String format = String.format(pattern, liststr, vsname);
                // The formatted address is passed to QuickStartActivity under "url", and the
                // prompt then closes itself.
                Intent intent = new Intent(this, QuickStartActivity.class);
                intent.putExtra("url", format);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.ib_fresherman_cancel: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
