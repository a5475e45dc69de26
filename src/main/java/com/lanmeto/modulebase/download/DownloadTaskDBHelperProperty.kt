/*
 * Implements a mutable property reference to BatchAttributeHelper.downloadTaskDBHelper; get and
 * set read and write that field on the bound receiver, casting on set.
 */
package com.lanmeto.modulebase.download

import com.lanmeto.modulebase.database.DownloadTaskDBHelper
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DownloadTaskDBHelperProperty(batchAttributeHelper: BatchAttributeHelper) : MutablePropertyReference0Impl(batchAttributeHelper, BatchAttributeHelper::class.java, "downloadTaskDBHelper", "getDownloadTaskDBHelper()Lcom/lanmeto/modulebase/database/DownloadTaskDBHelper;", 0)
{
    override fun get(): Any? = (receiver as BatchAttributeHelper).downloadTaskDBHelper

    override fun set(value: Any?)
    {
        (receiver as BatchAttributeHelper).downloadTaskDBHelper = (value as DownloadTaskDBHelper)
    }
}
