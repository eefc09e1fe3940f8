/*
 * Maps job tags to jobs for the android-job scheduler: both reminder tags build a SetReminderJob,
 * the daily tag builds a SetReminderJobDaily, and any other tag yields null.
 */
package com.belsavo.iclocker.notifications;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class BackgroundJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case SetReminderJob.TAG:
            case SetReminderJob.CLOCK_OUT_LOG:
                return new SetReminderJob();
            case SetReminderJobDaily.TAG:
                return new SetReminderJobDaily();
            default:
                return null;
        }
    }
}
