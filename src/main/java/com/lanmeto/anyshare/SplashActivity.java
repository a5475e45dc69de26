/*
 * Shows a three-page full-screen guide whose captions follow the device language. The button on
 * the last page records that the app has been opened and moves to the login screen. onCreate sets
 * the window flags, then builds the pages, which become the whole content through a GuidePageView.
 */
package com.lanmeto.anyshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.customview.GuidePageView;
import com.lanmeto.libcommon.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity  extends Activity {

    private void initGuidePages(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // 初始化要显示的View
        View view_guide_first = inflater.inflate(R.layout.guide_layout_first, null);
        View view_guide_second = inflater.inflate(R.layout.guide_layout_second, null);
        View view_guide_third = inflater.inflate(R.layout.guide_layout_third, null);

        TextView first_tv_en = view_guide_first.findViewById(R.id.tv_text_en_first);
        TextView second_tv_en = view_guide_second.findViewById(R.id.tv_text_en_second);
        TextView third_tv_en = view_guide_third.findViewById(R.id.tv_text_en_third);
        View first_rl_zh = view_guide_first.findViewById(R.id.rl_text_zh_first);
        View second_rl_zh = view_guide_second.findViewById(R.id.rl_text_zh_second);
        View third_rl_zh = view_guide_third.findViewById(R.id.rl_text_zh_third);

        // In an English locale the English text views show and the Chinese layouts are hidden; any
        // other language does the reverse. GONE leaves no empty space where the hidden view was.
        first_tv_en.setVisibility(isEnglishLocale() ? View.VISIBLE : View.GONE);
        second_tv_en.setVisibility(isEnglishLocale() ? View.VISIBLE : View.GONE);
        third_tv_en.setVisibility(isEnglishLocale() ? View.VISIBLE : View.GONE);
        first_rl_zh.setVisibility(isEnglishLocale() ? View.GONE : View.VISIBLE);
        second_rl_zh.setVisibility(isEnglishLocale() ? View.GONE : View.VISIBLE);
        third_rl_zh.setVisibility(isEnglishLocale() ? View.GONE : View.VISIBLE);



        ArrayList<View> views = new ArrayList<View>();

        Button btn_taste = (Button) view_guide_third.findViewById(R.id.guide_btn_taste);

        // 给按钮设置点击事件
        btn_taste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets app_is_first_open to false before navigating, recording that the guide has
                // been completed.
                SharedPreference.putBoolean("app_is_first_open", false);
                SplashActivity.this.openLoginActivity();
            }
        });

        // 添加到列表中
        views.add(view_guide_first);
        views.add(view_guide_second);
        views.add(view_guide_third);

        // Pages are passed in display order, so the page with the button comes last.
        GuidePageView guidePageView = new GuidePageView(this, views);
        setContentView(guidePageView);
    }


    /**
     * 判断是否是英文环境
     *
     * @return true:英文环境  false:中文环境
     */
    private boolean isEnglishLocale() {
        String language = getResources().getConfiguration().locale.getLanguage();
        // A language code such as en matches, while zh does not.
        return language.endsWith("en");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why initGuidePages,
        // which calls setContentView, runs last.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        initGuidePages();
    }

    private void  openLoginActivity(){
        // finish takes the splash off the back stack, so Back from the login screen does not
        // return to the guide.
        ARouter.getInstance().build("/login/AscLoginActivity").navigation();
        this.finish();
    }
}
