/*
 * Carries an integer event code with an optional item and an optional list. Both default to new
 * empty instances rather than null, and @JvmOverloads gives Java callers constructors that leave
 * out the trailing arguments.
 */
package com.lanmeto.modulebase.constant

import com.lanmeto.libcommon.bean.ANObjectItem

/**
 * @description :文件组件事件
 */
class FileComponentEvent @JvmOverloads constructor (
    @JvmField val event: Int,
    @JvmField val anObjectItem: ANObjectItem? = ANObjectItem(),
    @JvmField val list: ArrayList<ANObjectItem>? = ArrayList()
) {
    companion object{
        const val EVENT_TYPE_1=1
        const val EVENT_TYPE_2=2
        const val EVENT_TYPE_3=3
        const val EVENT_TYPE_4=4
        const val EVENT_TYPE_5=5
        const val EVENT_TYPE_6=6
        const val EVENT_TYPE_7=7
    }
}
