/*
 * Shows a full-screen popup that asks how to handle a same-name item. It offers keep, replace and
 * ignore buttons, plus a checkbox whose state is sent along with the choice. Construction inflates
 * the layout, looks up the views and attaches listeners; callers then set the texts, register an
 * OnSameNamePopItemClickListener and call show. A press on any of the three buttons reports an
 * action code with the checkbox state and then closes the popup. The checkbox state is kept in
 * recordChecked and survives dismissal until reset is called.
 */
package com.lanmeto.modulebase.dialog2

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.base.BaseApplication
import com.lanmeto.modulebase.R

class SameNameMenu : View.OnClickListener {

    private val popupWindow: PopupWindow
    private var title1View: TextView? = null
    private var title2View: TextView? = null
    private var clickListener: OnSameNamePopItemClickListener? = null
    /**
     * Mirrors the checkbox: the change listener keeps it in sync, and reset clears it.
     */
    private var recordChecked = false
    private var replaceView: TextView? = null
    private var keepView: TextView? = null
    private var ignoreView: TextView? = null
    private var recordCheckBox: CheckBox? = null

    init {
        // Inflated with the application context rather than an activity context; an activity is
        // needed only in show.
        val contentView =
            View.inflate(BaseApplication.getAppContext(), R.layout.same_name_pop, null)

        popupWindow = PopupWindow(
            contentView,
            LinearLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The background is transparent, and the popup neither takes focus nor is dismissed by
        // touches outside its content.
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.isFocusable = false
        popupWindow.isOutsideTouchable = false

        // Views must be bound before listeners are attached, because bindClickListeners uses the
        // fields that bindViews fills.
        bindViews(contentView)
        bindClickListeners()
    }

    val isShowing: Boolean
        get() = popupWindow.isShowing

    private fun bindClickListeners() {
        keepView?.setOnClickListener(this)
        replaceView?.setOnClickListener(this)
        ignoreView?.setOnClickListener(this)
        recordCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            recordChecked = isChecked
        }
    }

    private fun bindViews(contentView: View) {
        title1View = contentView.findViewById<View>(R.id.tv_title1) as TextView
        title2View = contentView.findViewById<View>(R.id.tv_title2) as TextView
        keepView = contentView.findViewById<View>(R.id.keep) as TextView
        replaceView = contentView.findViewById<View>(R.id.replace) as TextView
        ignoreView = contentView.findViewById<View>(R.id.ignore) as TextView
        recordCheckBox = contentView.findViewById<View>(R.id.rb_record) as CheckBox
    }

    internal fun setTitle(title: String) {
        title1View?.text = title
    }

    internal fun setMessage(title: String) {
        title2View?.text = title
    }

    /**
     * Only relabels the button; a click on it still reports action 3.
     */
    internal fun setReplaceOrMerge(text: String) {
        replaceView?.text = text
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    fun setOnSameNameMenuClickListener(clickListener: OnSameNamePopItemClickListener) {
        this.clickListener = clickListener
    }

    fun show(context: Context) {
        // The context must be a BaseActivity. Its decor view anchors the popup, which is centered
        // with no offset.
        popupWindow.showAtLocation((context as BaseActivity).window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Maps each button to its action code (ignore 1, keep 2, replace 3) and sends the current
     * checkbox state with it. The popup is dismissed afterwards whether or not a listener is set.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.keep -> {
                clickListener?.onPopItemClick(recordChecked, 2)
            }
            R.id.replace -> {
                clickListener?.onPopItemClick(recordChecked, 3)
            }
            R.id.ignore -> {
                clickListener?.onPopItemClick(recordChecked, 1)
            }
        }
        dismiss()
    }

    /**
     * Clears both the checkbox and its mirrored flag, so the next showing starts unchecked.
     * Without this call, the previous choice carries over.
     */
    fun reset() {
        recordCheckBox?.isChecked = false
        recordChecked = false
    }

    /**
     * Called before the popup is dismissed, with the checkbox state and the action code.
     */
    interface OnSameNamePopItemClickListener {
        // action: 1 = ignore, 2 = keep, 3 = replace
        fun onPopItemClick(isChecked: Boolean, action: Int)
    }
}
