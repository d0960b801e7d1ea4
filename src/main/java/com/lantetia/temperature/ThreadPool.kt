/*
 * Runs submitted tasks on one shared cached pool, which reuses idle threads.
 */
package com.lantetia.temperature

import java.util.concurrent.Executors

object ThreadPool {
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(runnable: Runnable) = executor.execute(runnable)
}
