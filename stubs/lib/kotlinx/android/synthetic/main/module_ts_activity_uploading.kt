// Stand-in for the kotlinx.android.synthetic views of layout module_ts_activity_uploading (made by a Gradle-only compiler plugin): each view looked up by its id.
package kotlinx.android.synthetic.main.module_ts_activity_uploading

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.transport.global.widget.TransportActionView
import com.lanmeto.transport.R

val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.iv_multi_select: ImageView get() = findViewById(R.id.iv_multi_select)
val Activity.tv_all_select: TextView get() = findViewById(R.id.tv_all_select)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.ll_transport_no_data: LinearLayout get() = findViewById(R.id.ll_transport_no_data)
val Activity.transportActionView: TransportActionView get() = findViewById(R.id.transportActionView)
val Activity.txt_clear_all: TextView get() = findViewById(R.id.txt_clear_all)
