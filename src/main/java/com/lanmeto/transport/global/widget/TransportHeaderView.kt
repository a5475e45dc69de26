/*
 * A header row that summarises one transfer list: the first task's name, its progress bar and a
 * count line. It starts GONE. updateState for uploads and cleanAndRefreshData for downloads both
 * feed show, which decides visibility and fills in the texts and the bar. Multi-select is driven
 * from outside through setMultiSelectMode and setSelectAll, and clicks go to an
 * OnSelectedListener.
 */
package com.lanmeto.transport.global.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.transport.R

/**
 * 传输列表的头部：当前传输的文件、进度和未完成的数量；多选时可整体选中
 */
class TransportHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: OnSelectedListener? = null
    private val cbSelect: CheckBox
    private val imgIcon: ImageView
    private val txtName: TextView
    private val txtInfo: TextView
    val progressStateBar: ProgressStateBar

    /** 多选模式且头部可见 */
    val isEditMode: Boolean
        get() = cbSelect.visibility == VISIBLE && visibility == VISIBLE

    val isAllSelected: Boolean
        get() = cbSelect.isChecked

    init {
        inflate(context, R.layout.module_ts_layout_transport_header_view, this)
        cbSelect = findViewById(R.id.cb_select)
        imgIcon = findViewById(R.id.img_file_icon)
        txtName = findViewById(R.id.txt_file_name)
        txtInfo = findViewById(R.id.txt_file_info)
        progressStateBar = findViewById(R.id.progress_state_bar)
        // 多选时点击切换选中，否则交给监听者打开传输列表
        setOnClickListener {
            // Edit mode needs both a visible checkbox and a visible header. Only then does a click
            // toggle the box; the listener is called on every click with isHeader true.
            if (isEditMode) {
                cbSelect.isChecked = !cbSelect.isChecked
            }
            listener?.onSelected(isEditMode, true)
        }
        setOnLongClickListener {
            listener?.onLongClick(it)
            // Returning true consumes the long click, so no normal click follows it.
            true
        }
        visibility = GONE
    }

    fun setOnSelectedLisenter(listener: OnSelectedListener) {
        this.listener = listener
    }

    fun setMultiSelectMode(multiSelect: Boolean) {
        cbSelect.visibility = if (multiSelect) VISIBLE else GONE
        // Leaving multi-select also clears the check, so isAllSelected reads false afterwards.
        if (!multiSelect) cbSelect.isChecked = false
    }

    fun setSelectAll(selectAll: Boolean) {
        cbSelect.isChecked = selectAll
    }

    /**
     * 上传：显示第一个任务和任务数，没有任务时隐藏
     */
    fun updateState(task: UploadTaskData?, count: Int) {
        // A null task gives an empty name and zero progress; the bar runs only when state is 1.
        show(task?.fileInfo?.name, task?.progress ?: 0, task?.state == 1,
            String.format(ValuesUtil.getString(R.string.uploading_num), count), count)
    }

    /**
     * 下载：显示第一个任务和任务数，没有任务时隐藏
     */
    fun cleanAndRefreshData(task: DownloadTaskData?, count: Int) {
        // Same as above for downloads; the bar runs only when status is 2.
        show(task?.objectItem?.display, task?.progress ?: 0, task?.status == 2,
            String.format(ValuesUtil.getString(R.string.downloading_num), count), count)
    }

    fun show(name: String?, progress: Int, running: Boolean, info: String, count: Int) {
        // Visible when there is a count or a name: show(null, 0, false, text, 0) hides the header,
        // while a name with count 0 keeps it shown.
        visibility = if (count > 0 || name != null) VISIBLE else GONE
        txtName.text = name ?: ""
        txtInfo.text = info
        // Always the generic file icon, whatever the file type.
        imgIcon.setImageResource(R.drawable.icon_file)
        progressStateBar.setProgress(progress)
        progressStateBar.setState(if (running) ProgressStateBar.State.LOADING else ProgressStateBar.State.PAUSE)
    }

    interface OnSelectedListener {
        /**
         * @param isChecked 多选模式下的点击
         */
        fun onSelected(isChecked: Boolean, isHeader: Boolean)

        fun onLongClick(v: android.view.View)
    }
}
