// Stand-in for the kotlinx.android.synthetic views of layout module_ts_activity_uploading (made by a Gradle-only compiler plugin): each view looked up by its id once and kept (../ViewCache.kt).
package kotlinx.android.synthetic.main.module_ts_activity_uploading

import kotlinx.android.synthetic.findCachedViewById
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.transport.global.widget.TransportActionView
import com.lanmeto.transport.R

/**
 * Eight typed getters on any Activity, each found by R.id under the window's decor view and cast
 * to the declared type.
 */
val Activity.iv_back: ImageView get() = window.decorView.findCachedViewById(R.id.iv_back)
val Activity.tv_cancel: TextView get() = window.decorView.findCachedViewById(R.id.tv_cancel)
val Activity.iv_multi_select: ImageView get() = window.decorView.findCachedViewById(R.id.iv_multi_select)
val Activity.tv_all_select: TextView get() = window.decorView.findCachedViewById(R.id.tv_all_select)
val Activity.recyclerView: RecyclerView get() = window.decorView.findCachedViewById(R.id.recyclerView)
val Activity.ll_transport_no_data: LinearLayout get() = window.decorView.findCachedViewById(R.id.ll_transport_no_data)
val Activity.transportActionView: TransportActionView get() = window.decorView.findCachedViewById(R.id.transportActionView)
val Activity.txt_clear_all: TextView get() = window.decorView.findCachedViewById(R.id.txt_clear_all)
