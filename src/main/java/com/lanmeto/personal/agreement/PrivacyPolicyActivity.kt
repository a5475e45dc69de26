/*
 * Shows the privacy policy from an HTML file bundled in the app's assets, inside a WebView. The
 * file is picked by the language code that SystemUtil reports. The back arrow and the system back
 * key both end the screen the same way. On destroy, the WebView is detached from its layout and
 * then destroyed.
 */
package com.lanmeto.personal.agreement

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.utils.SystemUtil
import com.lanmeto.personal.R
import kotlinx.android.synthetic.main.module_personal_activity_privacy_policy.*

@Route(path = "/personal/PrivacyPolicyActivity")
class PrivacyPolicyActivity : BaseActivity() {

    override fun onBackPressed() {
        finish()
        overridePreviousTransition()
    }

    override fun beforeInitView() {
        super.beforeInitView()

        // The back arrow goes through onBackPressed, so it uses the same finish-and-transition
        // path as the hardware key.
        ll_back.setOnClickListener { onBackPressed() }
    }

    override fun initView() {
        // Single-column layout, a wide viewport and overview mode together fit the page to the
        // screen width, and zoom is turned off.
        webview_html.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webview_html.settings.loadWithOverviewMode = true
        webview_html.settings.setSupportZoom(false)
        webview_html.settings.useWideViewPort = true
        webview_html.settings.builtInZoomControls = false

        // Codes must match exactly. For example, "zh-tw" loads privacy-tw.html, while "fr-fr" or
        // an upper-case "ZH-CN" falls back to the English page.
        val url = when (SystemUtil.getCurrentLanguage(activityContext)) {
            "zh-cn" -> "file:///android_asset/agreement/privacy.html"
            "zh-tw" -> "file:///android_asset/agreement/privacy-tw.html"
            "en-us" -> "file:///android_asset/agreement/privacy-en.html"

            else -> "file:///android_asset/agreement/privacy-en.html"
        }
        webview_html.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy();
        // destroy() runs only while the WebView still has a parent. It is removed from that parent
        // first, and a WebView that is already detached is left untouched here.
        if (webview_html.parent != null) {
            (webview_html.parent as ViewGroup).removeView(webview_html)
            webview_html.destroy()
        }
    }

    override fun createContentView(): View {
        return View.inflate(activityContext, R.layout.module_personal_activity_privacy_policy, null)
    }
}
