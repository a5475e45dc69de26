/*
 * Binds one upload task to the row layout the download list uses, but with upload state codes.
 * State 1 reads as uploading with a loading bar, 4 and 5 as paused or failed with a pause bar, 7
 * and 8 as waiting for network or Wi-Fi, and any other state as waiting. A running upload shows
 * fixed text instead of a speed. The name comes from fileInfo.name with no fallback; the size text
 * falls back to empty.
 */
package com.lanmeto.transport.global.adapter

import android.content.Context
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.transport.R
import com.lanmeto.transport.adapter.SelectableAdapter
import com.lanmeto.transport.global.widget.ProgressStateBar
import com.vinpin.adapter.base.ViewHolder

/**
 * 上传中的任务：名称、进度、状态；多选时以 isOpenFile 作为选中标记
 */
class UploadingAdapter(context: Context, infos: ArrayList<UploadTaskData>) : SelectableAdapter<UploadTaskData>(context, R.layout.module_ts_item_transport_task, infos) {
    override fun convert(holder: ViewHolder, item: UploadTaskData, position: Int) {
        holder.setVisible(R.id.cb_select, selectMode)
        holder.setChecked(R.id.cb_select, item.isOpenFile)
        holder.setText(R.id.txt_file_name, item.fileInfo.name)
        holder.setText(R.id.txt_file_size, item.sizeProgress ?: "")
        holder.setText(R.id.txt_file_state, mContext.getString(when (item.state) {
            1 -> R.string.transport_state_uploading
            4 -> R.string.transport_state_paused
            5 -> R.string.transport_state_failed
            7 -> R.string.transport_state_waiting_network
            8 -> R.string.transport_state_waiting_wifi
            else -> R.string.transport_state_waiting
        }))
        val bar = holder.getView<ProgressStateBar>(R.id.progress_state_bar)
        bar.setProgress(item.progress)
        bar.setState(if (item.state == 1) ProgressStateBar.State.LOADING else if (item.state == 4 || item.state == 5) ProgressStateBar.State.PAUSE else ProgressStateBar.State.WAITING)
    }
}
