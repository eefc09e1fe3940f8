/*
 * Content provider whose onCreate initializes WorkManager with a default configuration at app
 * startup, and skips this when no context is available.
 */
package com.belsavo.iclocker.utils;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * Initializes WorkManager with a default configuration.
 */
public class MyWorkManagerInitializer extends DummyContentProvider {

  @Override
  public boolean onCreate() {
    if (getContext() == null) {
      return true;
    }

    WorkManager.initialize(getContext(), new Configuration.Builder().build());

    return true;
  }
}
