/*
 * Callback handed one ClockInLog record once it has been fetched.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.ClockInLog;

public interface SingleClockInLogListener {
    void onSingleLogFetched(ClockInLog clockInLog);
}
