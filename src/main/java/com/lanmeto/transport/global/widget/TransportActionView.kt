/*
 * Shows a count of transfers in progress with a pause/resume control. Construction inflates the
 * layout and starts in the running state. setActionStatus swaps the icon and label, and the click
 * handler passes the current paused flag to the listener. setTransportCount fills the count text
 * and hides the whole view when the count is zero or less.
 */
package com.lanmeto.transport.global.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.transport.R

class TransportActionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setOnActionClickLisenter is called, so clicks before then do nothing.
     */
    private var mOnActionClickLisenter: OnActionClickLisenter? = null
    private lateinit var txtTransportCount: TextView
    private lateinit var llTransportAction: LinearLayout
    private lateinit var imgActionStatus: ImageView
    private lateinit var txtActionStatus: TextView
    private var mPaused = false

    init {
        initView()
    }

    private fun initView() {
        inflate(getContext(), R.layout.module_ts_layout_transport_action_view, this)
        txtTransportCount = findViewById(R.id.txt_transport_count)
        llTransportAction = findViewById(R.id.ll_transport_action)
        imgActionStatus = findViewById(R.id.img_action_status)
        txtActionStatus = findViewById(R.id.txt_action_status)
        // Starts not paused, so the stop icon and pause label show first.
        setActionStatus(false)
    }


    fun setActionStatus(paused: Boolean) {
        mPaused = paused
        imgActionStatus.setImageResource(if (mPaused) R.drawable.module_ts_icon_start_red else R.drawable.module_ts_icon_stop_red)
        txtActionStatus.setText(if (mPaused) R.string.all_start_upload_down else R.string.all_pause_upload_down)
        // The listener reads mPaused at click time and gets true when paused. The view never flips
        // its own state, so the caller must call setActionStatus afterwards.
        llTransportAction.setOnClickListener {
            mOnActionClickLisenter?.onActionClick(mPaused)
        }
    }

    fun setOnActionClickLisenter(lisenter: OnActionClickLisenter) {
        mOnActionClickLisenter = lisenter
    }

    @JvmOverloads
    fun setTransportCount(count: Int, upload: Boolean = false) {
        // upload picks the format string, with false (the default) meaning download, and count
        // fills its placeholder.
        txtTransportCount.setText(String.format(ValuesUtil.getString(if (upload) R.string.uploading_num else R.string.downloading_num), count))
        // A count of 0 or less hides the whole view, not just the text.
        visibility = if (count <= 0) View.GONE else View.VISIBLE
    }

    fun showActionStatus(show: Boolean) {
        // INVISIBLE hides the action but keeps its space in the layout.
        llTransportAction.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * execute receives the paused flag at the moment of the click.
     */
    interface OnActionClickLisenter {
        fun onActionClick(execute: Boolean)
    }
}
