/*
 * Stand-in for Firebase JobDispatcher's Driver (com.firebase:firebase-jobdispatcher), which no
 * registry serves here: what runs the jobs a FirebaseJobDispatcher schedules.
 */
package com.firebase.jobdispatcher;

public interface Driver {

    int schedule(Job job);
}
