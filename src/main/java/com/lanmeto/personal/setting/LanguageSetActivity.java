/*
 * Lets the user choose the app language among simplified Chinese, traditional Chinese and English,
 * stored as language flag 1, 2 or 3. initView preselects the stored choice (flag 0 follows the
 * system locale) and enables save only when a different option is picked. On save, the flag is
 * written and the language applied, then the whole app restarts through the router so every screen
 * reloads with the new language. The loading dialog is created with the content view and is driven
 * through BaseActivity's dialog hooks.
 */
package com.lanmeto.personal.setting;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.utils.LanguageUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.LoadingDialog;
import com.lanmeto.personal.R;
import com.lanmeto.personal.R2;

import java.util.Locale;

/**
 * @功能描述:APP内语言设置界面
 */
@Route(path = "/personal/LanguageSetActivity")
public class LanguageSetActivity extends BaseActivity {
    //标题
    @BindView(R2.id.tv_title)
    public ASTextView tv_title;
    //保存按钮
    @BindView(R2.id.tv_language_set_save)
    public ASTextView tv_language_set_save;

    @BindView(R2.id.rg_language_set)
    public RadioGroup rg_language_set;
    @BindView(R2.id.rb_simplified_chinese)
    public RadioButton rb_simplified_chinese;
    @BindView(R2.id.rb_traditional_chinese)
    public RadioButton rb_traditional_chinese;
    @BindView(R2.id.line_traditional_chinese)
    public View line_traditional_chinese;
    @BindView(R2.id.rb_english)
    public RadioButton rb_english;

    //缓冲dialog
    private LoadingDialog loadingDialog;
    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.module_personal_activity_language_set, null);
        // The dialog is created here so it exists before any of the loading-dialog overrides below
        // are called.
        loadingDialog = new LoadingDialog(activityContext);
        return view;
    }

    @Override
    public void initView() {
        tv_title.setText(ValuesUtil.getString(R.string.language_set));

        //是否隐藏繁体中文选项
        if(getIntent().getBooleanExtra("hide_traditional",false)){
            rb_traditional_chinese.setVisibility(View.GONE);
            line_traditional_chinese.setVisibility(View.GONE);
        } else {
            rb_traditional_chinese.setVisibility(View.VISIBLE);
            line_traditional_chinese.setVisibility(View.VISIBLE);
        }

        //初始化语言
        final int languageFlag = SharedPreference.getLanguageFlag();
        // Flags outside 0 to 3 leave every option unchecked.
        switch (languageFlag) {
            case 0:
                detectSystemLanguage();
                break;
            case 1:
                rb_simplified_chinese.setChecked(true);
                break;
            case 2:
                rb_traditional_chinese.setChecked(true);
                break;
            case 3:
                rb_english.setChecked(true);
                break;

        }
        // Save starts disabled. The listener below is attached after the preselection, so checks
        // made above never enable it.
        tv_language_set_save.setEnabled(false);
        rg_language_set.setOnCheckedChangeListener((radioGroup, i) -> {
            //若选择的语言与原语言相同，保存按钮不可用。
            if ((i == R.id.rb_simplified_chinese && languageFlag == 1) || (i == R.id.rb_traditional_chinese && languageFlag == 2) || (i == R.id.rb_english && languageFlag == 3)) {
                tv_language_set_save.setEnabled(false);
            } else {
                tv_language_set_save.setEnabled(true);
            }
        });
    }


    /**
     * 自动侦测系统语言
     */
    public void detectSystemLanguage() {
        final Locale locale = getResources().getConfiguration().locale;
        // Locale.toString includes any script, so for example zh_TW_#Hant becomes "zh_tw_#hant"
        // after lowercasing.
        final String localeStr = locale.toString().toLowerCase();

        switch (localeStr) {
            // 繁体中文语系
            case "zh_hk":
            case "zh_tw":
            case "zh_mo":
            case "zh_hk_#hant":
            case "zh_tw_#hant":
            case "zh_mo_#hant":
                rb_traditional_chinese.setChecked(true);
                break;

            // 简体中文语系
            case "zh_cn":
            case "zh_cn_#hans":
            case "zh_hk_#hans":
            case "zh_tw_#hans":
            case "zh_mo_#hans":
            case "zh_sg_#hans":
            case "zh_sg":
                rb_simplified_chinese.setChecked(true);
                break;

            // Mainland region with a traditional script still selects traditional Chinese.
            case "zh_cn_#hant":
                rb_traditional_chinese.setChecked(true);
                break;
        }

        // Matches on language alone, so any English region such as en_US or en_GB selects English.
        // Locales matched by neither switch leave nothing checked.
        final String language = locale.getLanguage().toLowerCase();
        switch (language) {
            // 英文语系
            case "en":
                rb_english.setChecked(true);
                break;
        }
    }

    /**
     * 重新启动APP由于语言切换
     */
    private void restartAppForLanguage() {
        // Order: close all screens, set the restart flag, apply the language, then start the start
        // screen in a new cleared task.
        AppManager.getInstance().finishAllActivity();
        SharedPreference.setIsRestartForChangeLanguage(true);
        LanguageUtil.changeLanguage(BaseApplication.getAppContext());
        ARouter.getInstance().build("/main/AppStartActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
    }

    /**
     * 保存语言设置信息
     */
    public void saveLanguageSetting() {
        // When nothing is checked, the stored flag is unchanged, but the language is still
        // reapplied.
        if (rb_simplified_chinese.isChecked()) {
            SharedPreference.setLanguageFlag(1);
        } else if (rb_traditional_chinese.isChecked()) {
            SharedPreference.setLanguageFlag(2);
        } else if (rb_english.isChecked()) {
            SharedPreference.setLanguageFlag(3);
        }

        // 重新设置语言
        LanguageUtil.changeLanguage(BaseApplication.getAppContext());
    }

    /**
     * Cancel simply goes back. Save disables itself first so it cannot be pressed again, then
     * stores the choice, goes back and restarts the app.
     */
    @OnClick({R2.id.tv_language_set_cancel, R2.id.tv_language_set_save})
    public void onClickView(View view) {
        int i = view.getId();
        if (i == R.id.tv_language_set_cancel) {
            //点击取消返回上一菜单
            onBackPressed();

        } else if (i == R.id.tv_language_set_save) {
            //设置语言文字保存按钮enable=false
            tv_language_set_save.setEnabled(false);
            //获取radiobtn是否选中，保存语言设置信息
            saveLanguageSetting();
            //返回上一菜单
            this.onBackPressed();
            //重启app，语言切换生效
            restartAppForLanguage();
        }
    }

    @Override
    public void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void setLoadingText(String stringMessageId) {
        loadingDialog.setMessage(stringMessageId);
    }

    @Override
    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }
}
