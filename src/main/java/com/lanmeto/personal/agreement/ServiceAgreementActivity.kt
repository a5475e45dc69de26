/*
 * Shows the service agreement from a bundled HTML asset, inside a WebView. It works the same way
 * as the privacy policy screen, but loads the service*.html files. The page is chosen from
 * SystemUtil's current language code, and English is the default. Back navigation and the
 * destroy-time WebView teardown follow the same steps as that screen.
 */
package com.lanmeto.personal.agreement

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.utils.SystemUtil
import com.lanmeto.personal.R
import kotlinx.android.synthetic.main.module_personal_activity_service_agreement.*

@Route(path = "/personal/ServiceAgreementActivity")
class ServiceAgreementActivity : BaseActivity() {

    override fun onBackPressed() {
        finish()
        overridePreviousTransition()
    }

    override fun beforeInitView() {
        super.beforeInitView()

        // Tapping ll_back reuses onBackPressed, so finish() and overridePreviousTransition() run
        // in the same order as for the system back key.
        ll_back.setOnClickListener { onBackPressed() }
    }

    override fun initView() {
        // These settings fit the page to the screen width in one column and turn off both pinch
        // zoom and the zoom buttons.
        webview_html.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webview_html.settings.loadWithOverviewMode = true
        webview_html.settings.setSupportZoom(false)
        webview_html.settings.useWideViewPort = true
        webview_html.settings.builtInZoomControls = false


        // Matching is exact. "zh-cn" loads service.html, and every unlisted code, such as "ja-jp",
        // loads service-en.html, the same as "en-us".
        val url = when (SystemUtil.getCurrentLanguage(activityContext)) {
            "zh-cn" -> "file:///android_asset/agreement/service.html"
            "zh-tw" -> "file:///android_asset/agreement/service-tw.html"
            "en-us" -> "file:///android_asset/agreement/service-en.html"
            else -> "file:///android_asset/agreement/service-en.html"
        }
        webview_html.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy();
        // The parent check keeps removeView and destroy() from running on a WebView with no
        // parent. Detaching happens before destroy().
        if (webview_html.parent != null) {
            (webview_html.parent as ViewGroup).removeView(webview_html)
            webview_html.destroy()
        }
    }

    override fun createContentView(): View {
        return View.inflate(activityContext, R.layout.module_personal_activity_service_agreement, null)
    }

}
