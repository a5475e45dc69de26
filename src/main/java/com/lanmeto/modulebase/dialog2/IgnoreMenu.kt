/*
 * Centered confirm popup with a "do not ask again" checkbox. init inflates the layout into a
 * PopupWindow and wires the buttons, setPopMessage fills the texts, and show displays the popup
 * over an activity. A button tap reports the checkbox state through IgnoreMenuListener before
 * closing, so onCancel or onSure always comes before onDismiss. record mirrors the checkbox and is
 * only read when a button is tapped.
 */
package com.lanmeto.modulebase.dialog2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.TextView
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.base.BaseApplication
import com.lanmeto.modulebase.R

/**
 * 居中弹出的忽略确认菜单
 */
class IgnoreMenu : View.OnClickListener {

    /**
     * 是否点击忽略的CheckBox
     */
    private var record = false
    private var popupWindow: PopupWindow? = null
    private var title: TextView? = null
    private var message: TextView? = null
    private var cancel: TextView? = null
    private var sure: TextView? = null
    private var rbRecord: CheckBox? = null
    private var clickListener: IgnoreMenuListener? = null

    /**
     * 是否显示
     *
     * @return 显示:true, 隐藏: false
     */
    val showing: Boolean?
        get() = popupWindow?.isShowing


    init {
        // Inflated with the application context, so no activity is needed until show.
        val view = View.inflate(BaseApplication.getAppContext(), R.layout.ignore_sure_cancle_pop, null)
        // -1 is MATCH_PARENT for both width and height, so the popup fills the window it is shown
        // in. The transparent background lets the screen beneath show where the layout does not
        // draw.
        popupWindow = PopupWindow(view, -1, -1)
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 不获取焦点
        popupWindow?.isFocusable = false
        // 不允许在外点击消失
        popupWindow?.isOutsideTouchable = false
        // 监听消失事件
        popupWindow?.setOnDismissListener {
            // Fires on every dismissal, including the one each button triggers after its own
            // callback.
            clickListener?.onDismiss()
        }
        initViews(view)
        initListeners()
    }

    /**
     * 初始化点击事件
     */
    private fun initListeners() {
        // 默认不忽略
        record = false
        cancel?.setOnClickListener(this)
        sure?.setOnClickListener(this)
        // Keeps record in step with each check change, including the uncheck that reset performs.
        rbRecord?.setOnCheckedChangeListener { buttonView, isChecked -> record = isChecked }
    }

    fun reset() {
        // Unchecking a ticked box fires the change listener, which already clears record. The next
        // line clears it directly as well.
        rbRecord?.isChecked = false
        // 默认不忽略
        record = false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel -> {
                clickListener?.onCancel(record)
                dismiss()
            }
            R.id.sure -> {
                clickListener?.onSure(record)
                dismiss()
            }
        }
    }

    /**
     * Item点击的回调方法
     */
    fun setOnIgnoreSurePopItemClickListener(clickListener: IgnoreMenuListener) {
        this.clickListener = clickListener
    }

    /**
     * 是否显示
     */
    fun setCheckboxIsVisibility(isOne: Boolean) {
        // Hiding the box does not clear record, so an earlier tick still reaches the callbacks
        // until reset is called.
        rbRecord?.visibility = if (isOne) View.GONE else View.VISIBLE
    }

    /**
     * 设置Pop的内容和标题
     */
    fun setPopMessage(message: String, topTitle: String) {
        this.message?.text = message
        this.title?.text = topTitle
    }


    /**
     * 销毁pop
     */
    fun dismiss() {
        popupWindow?.dismiss()
    }

    /**
     * 显示
     */
    fun show(context: Context) {
        if (popupWindow != null) {
            // Precondition: context must be a BaseActivity, or this cast throws
            // ClassCastException. The popup is then centered on that activity's decor view.
            val bgView = (context as BaseActivity).window
            popupWindow?.showAtLocation(bgView.decorView, Gravity.CENTER, 0, 0)
        }
        clickListener?.onShow()
    }

    /**
     * 初始化View和点击事件
     */
    private fun initViews(view: View) {
        title = view.findViewById<View>(R.id.tv_title_top) as TextView
        message = view.findViewById<View>(R.id.tv_message) as TextView
        cancel = view.findViewById<View>(R.id.cancel) as TextView
        sure = view.findViewById<View>(R.id.sure) as TextView
        rbRecord = view.findViewById<View>(R.id.rb_record) as CheckBox
    }

    /**
     * Item的监听回调
     */
    interface IgnoreMenuListener {

        fun onDismiss()

        fun onShow()

        /**
         * 取消
         *
         * @param record true:选中CheckBox
         */
        fun onCancel(record: Boolean)

        /**
         * 确定
         *
         * @param record true:选中CheckBox
         */
        fun onSure(record: Boolean)
    }
}
