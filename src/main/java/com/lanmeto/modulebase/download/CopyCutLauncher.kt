/*
 * Copies or cuts a selection by storing it in the shared lists on IntentConstant and opening the
 * destination-parent screen through ARouter, tagged with 0 for copy or 1 for cut. Both public
 * methods funnel into navigateToDestination, which clears and refills the lists before navigating,
 * so they hold only the latest selection.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.utils.ListUtils
import com.lanmeto.modulebase.constant.IntentConstant

object CopyCutLauncher {

    private const val COPY = 0
    private const val CUT = 1


    fun copy(context: Context, list: ArrayList<ANObjectItem>) {
        navigateToDestination(context, COPY, list)
    }

    fun cut(context: Context, list: ArrayList<ANObjectItem>) {
        navigateToDestination(context, CUT, list)
    }

    private fun navigateToDestination(
            context: Context,
            copyOrCut: Int,
            list: ArrayList<ANObjectItem>
    ) {
        IntentConstant.primaryItems.clear()
        IntentConstant.secondaryItems.clear()
        // primaryItems keeps only the directories, while secondaryItems keeps every selected item.
        IntentConstant.primaryItems.addAll(list.filter { it.mIsDirectory })
        IntentConstant.secondaryItems.addAll(list)

        val postcard = ARouter.getInstance().build("/destparent/DestParentActivity")

        if (ListUtils.single(list)) {
            postcard.withSerializable("singleChooseItem", list.first())
        }

        // The list must be non-empty, because first() throws on an empty list; the first item's
        // parent path is sent, or "root" when that path is null.
        postcard
                .withString("parentItemDocid", list.first().mParentPath ?: "root")
                .withInt("copyOrCut", copyOrCut)
                .navigation(context)

    }

}
