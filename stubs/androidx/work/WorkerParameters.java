/*
 * Stand-in for WorkManager's WorkerParameters (1.0.0-alpha API): what a worker is created with.
 */
package androidx.work;

public final class WorkerParameters {

    final Data inputData;

    WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
