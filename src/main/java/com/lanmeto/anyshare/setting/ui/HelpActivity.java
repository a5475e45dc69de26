/*
 * Shows the help menu. xUtils binds the title view and routes clicks on the back row and three
 * help rows to one handler. Each help row does something only while the network is available: two
 * open a web page in an external viewer through ACTION_VIEW, and one starts QuickStartActivity.
 */
package com.lanmeto.anyshare.setting.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.utils.NetworkUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HelpActivity extends BaseActivity {

    @Override
    public View initView() {
        View mView = View.inflate(mContext, R.layout.activity_help, null);
        // Binds the @ViewInject field and the @OnClick handler against the inflated view;
        // titleView is null until this runs, so it has to come before initData uses it.
        ViewUtils.inject(this, mView);
        return mView;
    }

    @ViewInject(R.id.tv_title)
    private ASTextView titleView;


    @Override
    public void initData() {
        titleView.setText(R.string.help);
    }


    /**
     * One handler serves all four ids, and the switch picks the action from the clicked view's id.
     */
    @OnClick({R.id.ll_back, R.id.rl_online_help, R.id.rl_quick_start, R.id.rl_online_training})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                //返回
                onBackPressed();
                break;
            case R.id.rl_online_help:
                //在线帮助
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    Uri uri = Uri.parse("https://help.example/cn/help/user-manual");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case R.id.rl_online_training:
                //培训平台
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    Uri uriTrain = Uri.parse("http://www.neirongjia.com/webOther/public/#/EnterprisePage?cid=YOUR_ENTERPRISE_ID&_k=fl9zt2");
                    Intent itTrain = new Intent(Intent.ACTION_VIEW, uriTrain);
                    startActivity(itTrain);
                }
                break;
            case R.id.rl_quick_start:
                //快速入门
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    Intent it = new Intent(mContext, QuickStartActivity.class);
                    // Started through mContext rather than this activity's own startActivity.
                    mContext.startActivity(it);
                }
                break;
        }
    }


}
