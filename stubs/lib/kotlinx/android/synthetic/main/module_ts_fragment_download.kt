// Stand-in for the kotlinx.android.synthetic views of layout module_ts_fragment_download (made by a Gradle-only compiler plugin): each view looked up by its id once and kept (../ViewCache.kt).
package kotlinx.android.synthetic.main.module_ts_fragment_download

import kotlinx.android.synthetic.findCachedViewById
import android.support.v4.app.Fragment
import android.widget.LinearLayout
import com.lanmeto.libcommon.widget.HeaderRecyclerView
import com.lanmeto.transport.R

val Fragment.recyclerView_download: HeaderRecyclerView get() = view!!.findCachedViewById(R.id.recyclerView_download)
val Fragment.ll_transport_no_data: LinearLayout get() = view!!.findCachedViewById(R.id.ll_transport_no_data)
