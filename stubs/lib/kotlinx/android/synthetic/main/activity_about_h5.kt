// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_about_h5 (the Gradle-only plugin): each view found by its id.
package kotlinx.android.synthetic.main.activity_about_h5

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.lanmeto.personal.R

val Activity.webview: WebView get() = findViewById(R.id.webview)
val Activity.ib_back: View get() = findViewById(R.id.ib_back)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
