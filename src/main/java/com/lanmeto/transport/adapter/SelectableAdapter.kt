package com.lanmeto.transport.adapter

import android.content.Context
import com.vinpin.adapter.b_2
import com.vinpin.adapter.d.c_2

open class SelectableAdapter<T>(context: Context, layoutId: Int, infos: ArrayList<T>) : b_2<T>(context, layoutId, infos) {
    /**
     * Read on every bind; setting it does not redraw existing rows.
     */
    var selectMode: Boolean = false
    override fun a(holder: c_2, item: T, position: Int) {
    }
}
