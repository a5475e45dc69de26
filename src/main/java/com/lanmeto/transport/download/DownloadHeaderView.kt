/*
 * Vertical header for the download list that inflates its layout into itself, exposes the embedded
 * transport header to callers and shows a formatted downloaded count. Both child views are looked
 * up once during construction, so setDownloadedCount can be called as soon as the view exists.
 */
package com.lanmeto.transport.download

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.transport.R
import com.lanmeto.transport.global.widget.TransportHeaderView

class DownloadHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(
    context, attrs, defStyleAttr
) {
    /**下载中的目标文件夹、未完成数量...*/
    lateinit var downloadingHeaderView: TransportHeaderView
        /**
         * Only initView assigns this, so outside code can read the header but cannot replace it.
         */
        private set

    /**当前已下载的数量*/
    private lateinit var txtDownloadedCount: TextView

    init {
        initView()
    }

    private fun initView() {
        orientation = VERTICAL
        inflate(context, R.layout.module_ts_layout_download_header_view, this)
        downloadingHeaderView = findViewById(R.id.downloadingHeaderView)
        txtDownloadedCount = findViewById(R.id.txt_downloaded_count)
    }

    fun setDownloadedCount(downloadedCount: Int) {
        //下载列表里没有请不要显示下载数量
        txtDownloadedCount.visibility = if (downloadedCount <= 0) GONE else View.VISIBLE
        // The text is updated even while hidden, so it is already current when a later positive
        // count shows the label.
        txtDownloadedCount.text =
            String.format(ValuesUtil.getString(R.string.downloaded_num), downloadedCount)
    }
}
