/*
 * Callback handed one Attendee record once it has been fetched.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.Attendee;

public interface SingleAttendeeListener {
    void onSingleAttendeeFetched(Attendee attendee);
}
