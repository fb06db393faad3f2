/*
 * Builds threads whose names are the prefix plus a counter starting at 1, so prefix "pool" gives
 * pool1, pool2 and so on.
 */
package com.sellario.easyliao.utils

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NameThreadFactory(val name: String) : ThreadFactory {
    private val count = AtomicInteger(0)
    override fun newThread(r: Runnable): Thread {
        val thread = Thread(r);
        thread.name = name + count.addAndGet(1);
        return thread;
    }
}
