/*
 * Stand-in for WorkManager's ExistingPeriodicWorkPolicy (1.0.0-alpha API). KEEP: unfinished work
 * under the same unique name stays, and the new request is dropped.
 */
package androidx.work;

public enum ExistingPeriodicWorkPolicy { KEEP }
