/*
 * Shows a privacy policy or user agreement page in a WebView, chosen by the "about_h5" intent
 * extra. initView sets up the WebView, picks a URL from Config or a fallback, swaps the "$"
 * placeholder for a language code and loads the result. loadAboutH5Url builds an agreement URL
 * from a host builder, a port and the current language. It also installs a WebViewClient that
 * passes a viewport meta string to loadUrl and cancels loads on SSL errors. onDestroy detaches the
 * WebView and destroys it.
 */
package com.lanmeto.personal.about

import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.alibaba.android.arouter.facade.annotation.Route
import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.global.Config
import com.lanmeto.libcommon.http.entity.RequestBaseBean
import com.lanmeto.libcommon.utils.LogUtils
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.SystemUtil
import com.lanmeto.personal.R

import kotlinx.android.synthetic.main.activity_about_h5.*

@Route(path = "/personal/AboutH5")
class AboutH5Activity : BaseActivity() {
    /**
     * 页面加载完成后交给 webview 加载的 viewport meta 标签
     */
    private val insertJavaScript = "<meta name=\"viewport\" "
        .plus("content=\"width=device-width,user-scalable=no,initial-scale=1,maximum-scale=1,")
        .plus("minimum-scale=1,viewport-fit=contain\">")

    // Annotated with the gethostinfo redirect endpoint and adds no fields to RequestBaseBean.
    @Endpoint("redirect?method=gethostinfo")
    class GetHostInfoBean : RequestBaseBean()

    // Back closes the whole activity, so pages visited inside the WebView are not stepped back
    // through.
    override fun onBackPressed() {
        finish()
        overridePreviousTransition()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from its parent before destroy(). The null check skips both
        // steps if it has no parent.
        if (webview.parent != null) {
            (webview.parent as ViewGroup).removeView(webview)
            webview.destroy()
        }
    }

    override fun initView() {
        //初始化 webview
        val webSetting: WebSettings = webview.settings

        // 2.设置webview推荐使用的窗口，设置为使用 webview 推荐的窗口
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // 3.设置webview加载页面时是否缩放到一个合适的比例
        webSetting.loadWithOverviewMode = true

        //是否支持缩放
        webSetting.setSupportZoom(true)

        //是否使用 web view 推荐的窗口， 设置 wide viewport
        webSetting.useWideViewPort = true

        //设置内置的缩放控件
        webSetting.builtInZoomControls = true

        //webview 设置支持js
        webSetting.javaScriptEnabled = true

        ib_back.setOnClickListener {
            onBackPressed()
        }

        SystemUtil.getAppName(this)

        // A missing or unknown extra gives an empty url, which still reaches loadUrl.
        var url: String = when (intent?.getStringExtra("about_h5")) {
            "privacy_policy" -> {
                tv_title.text = getString(R.string.login_privacy_policy)
                //隐私声明
                if (!TextUtils.isEmpty(Config.privacyPolicyUrl)) {
                    // A non-empty Config value wins; otherwise the bundled asset page is used.
                    Config.privacyPolicyUrl
                } else {
                    "file:///android_asset/agreement/privacy_new.html"
                }
            }
            "user_agreement" -> {
                tv_title.text = getString(R.string.login_user_agreement)
                //用户协议
                if (!TextUtils.isEmpty(Config.userAgreementUrl)) {
                    // This fallback carries a literal "$" placeholder that the language step below
                    // resolves.
                    Config.userAgreementUrl
                } else {
                    "https://docs.example/Agreement/UserAgreement/ServiceAgreement-\$.html"
                }
            }
            else -> ""
        }

        //将地址中的 $ 替换为当前语言
        if (url.contains("\$")) {
            // For example, "...ServiceAgreement-$.html" under "zh-tw" becomes
            // "...ServiceAgreement-Hant.html". Any other language leaves the "$" in the URL.
            when (SystemUtil.getCurrentLanguage(activityContext)) {
                "zh-tw" -> {
                    url = url.replace("\$", "Hant")
                }
                "zh-cn" -> {
                    url = url.replace("\$", "CN")
                }
                "en-us" -> {
                    url = url.replace("\$", "EN")
                }
            }
        }

        LogUtils.d(AboutH5Activity::class.java.simpleName, "h5-url-lastLoad: $url")
        webview.loadUrl(url)
    }

    override fun createContentView(): View {
        return View.inflate(activityContext, R.layout.activity_about_h5, null)
    }

    // The builder must already hold the scheme and host. The port is appended only when it is
    // positive.
    private fun loadAboutH5Url (port: Int,builder: StringBuilder) {
        if (port > 0) {
            builder.append(":${port}")
        }
        val uri = Uri.parse(builder.toString())
        LogUtils.d(AboutH5Activity::class.java.simpleName, "h5-url: $uri")
        // A URI without a host makes the whole builder, including any appended port, be replaced
        // by the default https origin on port 443.
        if (uri.host == null || uri.host == "") {
            builder.replace(
                0,
                builder.length,
                "https://docs.example:443"
            )
        }

        val appName: String = SystemUtil.getAppName(this)
        builder.append("/Agreement/")
        // Any other extra value appends no document path, so only "/Agreement/" plus the language
        // suffix follows.
        when (intent?.getStringExtra("about_h5")) {
            "privacy_policy" -> {
                //隐私声明
                tv_title.text = appName + getString(R.string.login_privacy_policy)
                builder.append("Privacy/Privacy-")
            }
            "user_agreement" -> {
                //用户协议
                tv_title.text = appName + getString(R.string.login_user_agreement)
                builder.append("UserAgreement/ServiceAgreement-")
            }
        }

        // An unmatched language appends nothing, so the URL ends without a file name or ".html".
        when (SystemUtil.getCurrentLanguage(activityContext)) {
            "zh-tw" -> {
                builder.append("Hant.html")
            }
            "zh-cn" -> {
                builder.append("CN.html")
            }
            "en-us" -> {
                builder.append("EN.html")
            }
        }

        // This client is set only here, so loads started from initView get neither the meta
        // injection nor the SSL handling.
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                view?.loadUrl(insertJavaScript)
                super.onPageFinished(view, url)
            }

            // Every SSL error cancels the load, and super is not called.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                if (handler != null) {
                    handler.cancel()
                }
            }
        }

        LogUtils.d(AboutH5Activity::class.java.simpleName, "h5-url-lastLoad: $builder")
        val url = builder.toString()
        if (TextUtils.isEmpty(SharedPreference.getDomain()) && url.contains("Privacy")) {
            LogUtils.d(AboutH5Activity::class.java.simpleName, "h5-url-lastLoad: file:///android_asset/agreement/privacy_new.html")
            webview.loadUrl("file:///android_asset/agreement/privacy_new.html")
            return
        }

        webview.loadUrl(url)
    }
}
