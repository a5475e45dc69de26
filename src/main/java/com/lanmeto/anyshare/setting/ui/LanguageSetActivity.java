/*
 * Lets the user choose the app language among simplified Chinese, traditional Chinese and English.
 * The stored type is 0 for following the system, 1, 2 or 3 for the three languages. initViews
 * checks the matching radio button, using the device locale when the type is 0. Save is enabled
 * only while the choice differs from the stored type. Saving writes the new type, closes the
 * screen and starts AppStartActivity.
 */
package com.lanmeto.anyshare.setting.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.LoadingProcessDialog;
import com.lanmeto.anyshare.util.IntentUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Locale;

public class LanguageSetActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private ASTextView titleTv;
    @ViewInject(R.id.tv_language_set_save)
    private ASTextView saveTv;
    @ViewInject(R.id.rg_language_set)
    private RadioGroup languageGroup;
    @ViewInject(R.id.rb_simplified_chinese)
    private RadioButton simplifiedRb;
    @ViewInject(R.id.rb_traditional_chinese)
    private RadioButton traditionalRb;
    @ViewInject(R.id.rb_english)
    private RadioButton englishRb;
    /**
     * Created in createContentView; setLoadingText uses it without a null check, so it relies on
     * that order.
     */
    private LoadingProcessDialog loadingDialog2;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_language_set, null);
        ViewUtils.inject(this, view);
        loadingDialog2 = new LoadingProcessDialog(context);
        return view;
    }

    @Override
    public void initViews() {
        titleTv.setText(ResourceUtil.getString(R.string.language_set, context));
        // A stored value outside 0 to 3 leaves every radio button unchecked.
        int languageType = PrefsUtil.getLanguageType(context);
        switch (languageType) {
            //当语言设置为跟随系统时，根据系统语言初始化RadioButton
            case 0:
                initLanguageSelection();
                break;
            //当语言设置为简体中文时
            case 1:
                simplifiedRb.setChecked(true);
                break;
            //当语言设置为繁体中文时
            case 2:
                traditionalRb.setChecked(true);
                break;
            //当语言设置为英文时
            case 3:
                englishRb.setChecked(true);
                break;
            default:
                break;
        }
        //默认初次进入时保存按钮不可点击
        saveTv.setEnabled(false);

        //选中检测
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                // languageType is the stored value, so with type 0 any choice enables save even if
                // it matches the system language.
                if ((checkedId == R.id.rb_simplified_chinese && languageType == 1)
                        || (checkedId == R.id.rb_traditional_chinese && languageType == 2)
                        || (checkedId == R.id.rb_english && languageType == 3)) {
                    saveTv.setEnabled(false);
                } else {
                    saveTv.setEnabled(true);
                }
            }
        });
    }

    @OnClick({R.id.tv_language_set_cancel, R.id.tv_language_set_save})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tv_language_set_cancel:
                onBackPressed();
                break;
            case R.id.tv_language_set_save:
                // Disabling first stops a second tap from saving and starting the app again.
                saveTv.setEnabled(false);
                saveLanguageSetting();
                onBackPressed();
                IntentUtil.startActivity(this, AppStartActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * If no button is checked, nothing is written and the stored type stays as it was.
     */
    public void saveLanguageSetting() {
        if (simplifiedRb.isChecked()) {
            PrefsUtil.setLanguageType(context, 1);
        } else if (traditionalRb.isChecked()) {
            PrefsUtil.setLanguageType(context, 2);
        } else if (englishRb.isChecked()) {
            PrefsUtil.setLanguageType(context, 3);
        }
    }
    //根据系统语言选择对应的RadioButton
    public void initLanguageSelection() {
        Locale locale = getResources().getConfiguration().locale;
        // Locale.toString puts the script after "_#", so zh-Hans-HK gives "zh_hk_#hans" after
        // lowercasing and checks simplified Chinese. Plain zh_cn and zh_sg also map to simplified,
        // and plain zh_hk, zh_tw and zh_mo map to traditional.
        switch (locale.toString().toLowerCase()) {
            case "zh_cn":
            case "zh_cn_#hant"://zh-Hant-CN
            case "zh_cn_#hans"://zh-Hans-CN
            case "zh_hk_#hans"://zh-Hans-HK
            case "zh_tw_#hans"://zh-Hans-TW
            case "zh_mo_#hans"://zh-Hans-MO
            case "zh_sg_#hans"://zh-Hans-SG
            case "zh_sg"://zh-SG
                simplifiedRb.setChecked(true);
                break;
            case "zh_hk_#hant"://zh-Hant-HK
            case "zh_tw_#hant"://zh-Hant-TW
            case "zh_mo_#hant"://zh-Hant-MO
            case "zh_hk"://zh-HK
            case "zh_tw"://zh-TW
            case "zh_mo"://zh-MO
                traditionalRb.setChecked(true);
                break;
            default:
                break;
        }

        // Any English locale, such as en_US, checks English; a locale matched by neither switch
        // leaves all three unchecked.
        switch (locale.getLanguage().toLowerCase()) {
            case "en":
                englishRb.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void setLoadingText(String text) {
        loadingDialog2.setLoadingString(text);
    }

    @Override
    public void showLoadingDialog() {
        // The null checks let these run safely even if createContentView has not made the dialog.
        if (loadingDialog2 != null) {
            loadingDialog2.show();
        }
    }

    @Override
    public void cancelLoadingDialog() {
        if (loadingDialog2 != null) {
            loadingDialog2.cancel();
        }
    }
}
