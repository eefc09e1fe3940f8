package com.belsavo.iclocker.rest.response;

import com.belsavo.iclocker.pojo.LocationAttendee;

import java.util.List;

public class LocationAttendeesResponse extends Response {

    /**
     * Total attendees in the location across all pages. 0 when absent.
     */
    private int total;

    private List<LocationAttendee> attendees;

    public int getTotal() {
        return total;
    }

    public List<LocationAttendee> getAttendees() {
        return attendees;
    }
}
