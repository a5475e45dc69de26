/*
 * Binds one in-progress download to the shared task row. The checkbox follows the adapter's
 * selectMode and the task's checked flag, and a null name or size text becomes empty. The status
 * picks both the text and the bar. Status 2 shows the speed with a loading bar. Status 3 and 5
 * show paused or failed with a pause bar. Status 7 and 8 show the network or Wi-Fi wait text;
 * these and every other code get a waiting bar, the others with the plain waiting text.
 */
package com.lanmeto.transport.global.adapter

import android.content.Context
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.transport.R
import com.lanmeto.transport.adapter.SelectableAdapter
import com.lanmeto.transport.global.widget.ProgressStateBar
import com.vinpin.adapter.base.ViewHolder

/**
 * 下载中的任务：名称、进度、速度与状态
 */
class DownloadingAdapter(context: Context, infos: ArrayList<DownloadTaskData>) : SelectableAdapter<DownloadTaskData>(context, R.layout.module_ts_item_transport_task, infos) {
    override fun convert(holder: ViewHolder, item: DownloadTaskData, position: Int) {
        holder.setVisible(R.id.cb_select, selectMode)
        holder.setChecked(R.id.cb_select, item.checked)
        holder.setText(R.id.txt_file_name, item.objectItem.display ?: "")
        holder.setText(R.id.txt_file_size, item.sizeprogress ?: "")
        holder.setText(R.id.txt_file_state, if (item.status == 2) item.speed else mContext.getString(when (item.status) {
            3 -> R.string.transport_state_paused
            5 -> R.string.transport_state_failed
            7 -> R.string.transport_state_waiting_network
            8 -> R.string.transport_state_waiting_wifi
            else -> R.string.transport_state_waiting
        }))
        val bar = holder.getView<ProgressStateBar>(R.id.progress_state_bar)
        bar.setProgress(item.progress)
        bar.setState(if (item.status == 2) ProgressStateBar.State.LOADING else if (item.status == 3 || item.status == 5) ProgressStateBar.State.PAUSE else ProgressStateBar.State.WAITING)
    }
}
