/*
 * Remembers the user's ignore choice across calls, so the confirm popup is not shown again once
 * its checkbox was ticked. The first showMenu builds an IgnoreMenu, and its button callbacks store
 * sure and record. Later calls replay sure to the listener without showing anything until reset
 * clears the choice.
 */
package com.lanmeto.modulebase.dialog2

import android.content.Context

/**
 * 管理器可以防止重复弹窗
 */
class IgnoreMenuManager {

    private var record = false
    private var sure = false
    private var menu: IgnoreMenu? = null


    fun showMenu(context: Context, message: String, topTitle: String, listener: RecordClickListener?) {
        if (record) {
            // 点击过忽略，根据当前状态回调结果
            listener?.onClickByRecord(sure)
        } else {
            // 初始加载或者未点击忽略
            menu?.dismiss()
            menu = IgnoreMenu()
            menu?.setPopMessage(message, topTitle)
            menu?.setOnIgnoreSurePopItemClickListener(object : IgnoreMenu.IgnoreMenuListener {
                override fun onDismiss() {
                    listener?.onStateChanged(false)
                }

                override fun onShow() {
                    listener?.onStateChanged(true)
                }

                override fun onCancel(record: Boolean) {
                    sure = false
                    // The field must be qualified because the parameter shadows it. record becomes
                    // true only when the box was ticked, so an unticked choice is asked again next
                    // time.
                    this@IgnoreMenuManager.record = record
                    listener?.onClickByRecord(sure)
                }

                override fun onSure(record: Boolean) {
                    sure = true
                    this@IgnoreMenuManager.record = record
                    listener?.onClickByRecord(sure)
                }
            })
            menu?.show(context)
        }
    }

    /**
     * 是否显示
     */
    fun setCheckboxIsVisibility(isOne: Boolean) {
        // Acts only on the current menu, so call it after showMenu to change the popup that was
        // just shown.
        menu?.setCheckboxIsVisibility(isOne)
    }

    fun reset() {
        // 清除忽略记录
        record = false
        sure = false
        menu?.reset()
    }

    interface RecordClickListener {

        fun onStateChanged(state: Boolean)

        /**
         * 点击过忽略，直接回调结果
         *
         * @param sure true:确定操作
         */
        fun onClickByRecord(sure: Boolean)
    }
}
