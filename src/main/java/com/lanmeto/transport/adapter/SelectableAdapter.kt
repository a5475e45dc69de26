/*
 * Base adapter holding a selectMode flag that subclasses read when binding; its own convert binds
 * nothing.
 */
package com.lanmeto.transport.adapter

import android.content.Context
import com.vinpin.adapter.CommonAdapter
import com.vinpin.adapter.base.ViewHolder

open class SelectableAdapter<T>(context: Context, layoutId: Int, infos: ArrayList<T>) : CommonAdapter<T>(context, layoutId, infos) {
    var selectMode: Boolean = false
    override fun convert(holder: ViewHolder, item: T, position: Int) {
    }
}
