/*
 * Stand-in for WorkManager's NetworkType (1.0.0-alpha API).
 */
package androidx.work;

public enum NetworkType { CONNECTED }
