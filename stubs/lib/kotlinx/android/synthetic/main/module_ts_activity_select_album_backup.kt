// Stand-in for the kotlinx.android.synthetic views of layout module_ts_activity_select_album_backup (made by a Gradle-only compiler plugin): each view looked up by its id.
package kotlinx.android.synthetic.main.module_ts_activity_select_album_backup

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.lanmeto.transport.R

val Activity.img_back: ImageView get() = findViewById(R.id.img_back)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.txt_submit: TextView get() = findViewById(R.id.txt_submit)
