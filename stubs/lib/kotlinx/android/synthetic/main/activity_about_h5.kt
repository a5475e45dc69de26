// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_about_h5 (the Gradle-only plugin): each view found by its id once and kept (../ViewCache.kt).
package kotlinx.android.synthetic.main.activity_about_h5

import kotlinx.android.synthetic.findCachedViewById
import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.lanmeto.personal.R

val Activity.webview: WebView get() = window.decorView.findCachedViewById(R.id.webview)
val Activity.ib_back: View get() = window.decorView.findCachedViewById(R.id.ib_back)
val Activity.tv_title: TextView get() = window.decorView.findCachedViewById(R.id.tv_title)
