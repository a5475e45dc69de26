/*
 * Stacks two TransportHeaderViews, one for uploads and one for album backup, above a line with the
 * uploaded count. updateBackupState and setUploadedCount fill the lower two; the uploading header
 * is updated through its own methods.
 */
package com.lanmeto.transport.upload

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.libcommon.utils.TimeUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.transport.R
import com.lanmeto.transport.global.widget.TransportHeaderView
import java.util.Date

class UploadHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**上传中的文件、未完成数量*/
    val uploadingHeaderView: TransportHeaderView

    /**相册备份的文件、未完成数量*/
    val backupingHeaderView: TransportHeaderView

    /**当前已上传的数量*/
    private val txtUploadedCount: TextView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.module_ts_layout_upload_header_view, this)
        uploadingHeaderView = findViewById(R.id.uploadingHeaderView)
        backupingHeaderView = findViewById(R.id.backupingHeaderView)
        txtUploadedCount = findViewById(R.id.txt_uploaded_count)
    }

    /**
     * count 为 -1 时未开启备份，隐藏备份项；没有任务时显示上次备份完成的时间
     */
    fun updateBackupState(task: UploadTaskData?, count: Int, completeTime: Long) {
        // A negative count only hides the header; a later call with count 0 or more shows it again
        // through show.
        if (count < 0) {
            backupingHeaderView.visibility = GONE
            return
        }
        val info = if (task != null) String.format(ValuesUtil.getString(R.string.backuping_num), count)
        else String.format(ValuesUtil.getString(R.string.backup_completed), if (completeTime > 0) TimeUtils.getStandardTime(Date(completeTime)) else "")
        // With no task, the header shows the album label at progress 100 with a pause bar. Because
        // that name is never null, show keeps the header visible even at count 0: (null, 0, 0)
        // shows the completed text with an empty time.
        backupingHeaderView.show(task?.fileInfo?.name ?: ValuesUtil.getString(R.string.backup_album), task?.progress ?: 100, task?.state == 1, info, count)
    }

    fun setUploadedCount(uploadedCount: Int) {
        // The text is set even while the line is hidden.
        txtUploadedCount.visibility = if (uploadedCount <= 0) GONE else View.VISIBLE
        txtUploadedCount.text = String.format(ValuesUtil.getString(R.string.uploaded_num), uploadedCount)
    }
}
