/*
 * Cancels all WorkManager work tagged with the given tag on the default WorkManager instance.
 */
package com.belsavo.iclocker.services

import androidx.work.WorkManager

fun cancelExistingWork(tag: String) {
    WorkManager.getInstance().cancelAllWorkByTag(tag)
}
