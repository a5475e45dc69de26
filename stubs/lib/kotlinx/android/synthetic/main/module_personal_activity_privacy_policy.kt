// Stand-in for the Kotlin Android Extensions synthetic views of layout module_personal_activity_privacy_policy (the Gradle-only plugin): each view found by its id once and kept (../ViewCache.kt).
package kotlinx.android.synthetic.main.module_personal_activity_privacy_policy

import kotlinx.android.synthetic.findCachedViewById
import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.lanmeto.personal.R

val Activity.ll_back: View get() = window.decorView.findCachedViewById(R.id.ll_back)
val Activity.webview_html: WebView get() = window.decorView.findCachedViewById(R.id.webview_html)
