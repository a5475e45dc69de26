/*
 * Shows a same-name conflict menu. Once the user confirms with the check option on, it answers
 * later conflicts without showing anything. record and choice carry that decision between calls
 * until reset() clears them.
 */
package com.lanmeto.modulebase.dialog2

import android.content.Context

/**
 * 同名冲突菜单的管理器：记住"应用到全部"时不再弹窗，直接回调上次的选择
 */
class SameNameMenuManager {

    private var record = false
    private var choice = 1
    private var menu: SameNameMenu? = null

    fun show(context: Context, title1: String, title2: String, listener: SameNameListener?) {
        if (record) {
            // Replays the stored choice with applyAll true; onStateChanged is not called, because
            // no menu appears.
            listener?.onResolve(true, choice)
        } else {
            // Each conflict that is shown gets a new menu, and menu keeps only the latest one for
            // setConfirmText and reset.
            menu = SameNameMenu()
            menu?.setTitle(title1)
            menu?.setMessage(title2)
            menu?.setOnSameNameMenuClickListener(object : SameNameMenu.OnSameNamePopItemClickListener {
                override fun onPopItemClick(isChecked: Boolean, action: Int) {
                    record = isChecked
                    choice = action
                    listener?.onResolve(isChecked, action)
                }
            })
            menu?.show(context)
            listener?.onStateChanged(true)
        }
    }

    /**
     * 替换或合并按钮的文字
     */
    fun setConfirmText(text: String) {
        menu?.setReplaceOrMerge(text)
    }

    fun reset() {
        record = false
        choice = 1
        menu?.reset()
    }

    interface SameNameListener {

        fun onStateChanged(isShow: Boolean)

        /**
         * @param applyAll 是否应用到全部
         * @param onDup 1:跳过，2:保留两者，3:替换或合并
         */
        fun onResolve(applyAll: Boolean, onDup: Int)
    }
}
