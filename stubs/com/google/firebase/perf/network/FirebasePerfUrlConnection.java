/*
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection, which no registry serves in a
 * fitting version. Network tracing is not rebuilt: the connection is returned as given.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
