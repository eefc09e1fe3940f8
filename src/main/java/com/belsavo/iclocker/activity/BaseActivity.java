/*
 * Base activity that wraps the incoming context with CalligraphyContextWrapper before attaching
 * it, and times that step as a Firebase Performance trace named attachBaseContext.
 */
package com.belsavo.iclocker.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AddTrace;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    @Override
    @AddTrace(name = "attachBaseContext")
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

}
