/*
 * Callback handed the list of Attendee records once a fetch has finished.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.Attendee;

import java.util.List;

public interface FetchLocalAttendeesListener {
    void onCompleteFetchAttendeeList(List<Attendee> attendeeList);
}
