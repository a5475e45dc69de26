// Stand-in for the kotlinx.android.synthetic views of layout module_ts_activity_downloading (made by a Gradle-only compiler plugin): each view looked up by its id.
package kotlinx.android.synthetic.main.module_ts_activity_downloading

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import com.lanmeto.transport.global.widget.TransportActionView
import com.lanmeto.transport.R

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.ll_transport_no_data: LinearLayout get() = findViewById(R.id.ll_transport_no_data)
val Activity.transportActionView: TransportActionView get() = findViewById(R.id.transportActionView)
