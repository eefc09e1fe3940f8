package com.belsavo.iclocker.rest.response.clockin;

import com.belsavo.iclocker.rest.response.Response;

public class ClockInCountResponse extends Response {

    /**
     * Boxed so a missing "total" reads as null rather than 0.
     */
    private Integer total;

    public Integer getTotal() {
        return total;
    }
}
