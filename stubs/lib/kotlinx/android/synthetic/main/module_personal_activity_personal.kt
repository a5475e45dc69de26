// Stand-in for the Kotlin Android Extensions synthetic views of layout module_personal_activity_personal (the Gradle-only plugin): each view found by its id once and kept (../ViewCache.kt).
package kotlinx.android.synthetic.main.module_personal_activity_personal

import kotlinx.android.synthetic.findCachedViewById
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lanmeto.personal.R

val Activity.ll_personal_back: View get() = window.decorView.findCachedViewById(R.id.ll_personal_back)
val Activity.tv_username: TextView get() = window.decorView.findCachedViewById(R.id.tv_username)
val Activity.tv_displayname: TextView get() = window.decorView.findCachedViewById(R.id.tv_displayname)
val Activity.tv_department: TextView get() = window.decorView.findCachedViewById(R.id.tv_department)
val Activity.tv_email: TextView get() = window.decorView.findCachedViewById(R.id.tv_email)
val Activity.tv_usertype: TextView get() = window.decorView.findCachedViewById(R.id.tv_usertype)
