/*
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection, which no registry serves in a
 * fitting version. Network tracing is not rebuilt: instrument hands back the connection it is given.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
