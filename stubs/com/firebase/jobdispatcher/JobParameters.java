/*
 * Stand-in for Firebase JobDispatcher's JobParameters: what a JobService is started with.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    Bundle getExtras();
}
