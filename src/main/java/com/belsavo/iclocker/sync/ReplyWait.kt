package com.belsavo.iclocker.sync

import java.util.concurrent.CountDownLatch

/**
 * Waits until the reply's callback counts [done] down. False when the wait is interrupted, which
 * the workers retry like a failed request.
 */
internal fun awaitReply(done: CountDownLatch): Boolean {
    try {
        done.await()
    } catch (e: InterruptedException) {
        Thread.currentThread().interrupt()
        return false
    }
    return true
}
