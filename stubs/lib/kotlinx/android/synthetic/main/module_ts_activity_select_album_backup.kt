// Stand-in for the kotlinx.android.synthetic views of layout module_ts_activity_select_album_backup (made by a Gradle-only compiler plugin): each view looked up by its id once and kept (../ViewCache.kt).
package kotlinx.android.synthetic.main.module_ts_activity_select_album_backup

import kotlinx.android.synthetic.findCachedViewById
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.lanmeto.transport.R

val Activity.img_back: ImageView get() = window.decorView.findCachedViewById(R.id.img_back)
val Activity.recyclerView: RecyclerView get() = window.decorView.findCachedViewById(R.id.recyclerView)
val Activity.txt_submit: TextView get() = window.decorView.findCachedViewById(R.id.txt_submit)
