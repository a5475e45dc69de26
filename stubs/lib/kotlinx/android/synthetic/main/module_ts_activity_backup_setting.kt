// Stand-in for the kotlinx.android.synthetic views of layout module_ts_activity_backup_setting (made by a Gradle-only compiler plugin): each view looked up by its id once and kept (../ViewCache.kt).
package kotlinx.android.synthetic.main.module_ts_activity_backup_setting

import kotlinx.android.synthetic.findCachedViewById
import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lanmeto.transport.R

val Activity.img_back: ImageView get() = window.decorView.findCachedViewById(R.id.img_back)
val Activity.ck_img: CheckBox get() = window.decorView.findCachedViewById(R.id.ck_img)
val Activity.ck_video: CheckBox get() = window.decorView.findCachedViewById(R.id.ck_video)
val Activity.rl_select_album_backup: RelativeLayout get() = window.decorView.findCachedViewById(R.id.rl_select_album_backup)
val Activity.rl_only_wifi_backup: RelativeLayout get() = window.decorView.findCachedViewById(R.id.rl_only_wifi_backup)
val Activity.ck_only_wifi: CheckBox get() = window.decorView.findCachedViewById(R.id.ck_only_wifi)
