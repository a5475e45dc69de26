/*
 * Holds three process-wide ANObjectItem lists shared by all callers; primaryItems and
 * secondaryItems can be reassigned, while cachedItems can only be changed in place.
 */
package com.lanmeto.modulebase.constant

import com.lanmeto.libcommon.bean.ANObjectItem

class IntentConstant {
    companion object{
        var primaryItems: ArrayList<ANObjectItem> = arrayListOf()
        var secondaryItems: ArrayList<ANObjectItem> = arrayListOf()
        val cachedItems = ArrayList<ANObjectItem>()
    }
}
