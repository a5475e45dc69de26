// Stand-in for the kotlinx.android.synthetic views of layout module_ts_activity_downloading (made by a Gradle-only compiler plugin): each view looked up by its id once and kept (../ViewCache.kt).
package kotlinx.android.synthetic.main.module_ts_activity_downloading

import kotlinx.android.synthetic.findCachedViewById
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import com.lanmeto.transport.global.widget.TransportActionView
import com.lanmeto.transport.R

val Activity.recyclerView: RecyclerView get() = window.decorView.findCachedViewById(R.id.recyclerView)
val Activity.ll_transport_no_data: LinearLayout get() = window.decorView.findCachedViewById(R.id.ll_transport_no_data)
val Activity.transportActionView: TransportActionView get() = window.decorView.findCachedViewById(R.id.transportActionView)
