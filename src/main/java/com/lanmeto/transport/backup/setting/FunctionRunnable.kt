package com.lanmeto.transport.backup.setting

/**
 * 将 Kotlin 函数适配为 Runnable
 */
private class FunctionRunnable(
    private val function: () -> Any
) : Runnable {
    /**
     * The function's return value is discarded; only its side effects matter.
     */
    override fun run() {
        function()
    }
}
