package com.belsavo.iclocker.rest.response;

import com.belsavo.iclocker.rest.SingleHistory;

import java.util.ArrayList;
import java.util.List;

public class HistoryResponse extends Response {

    private List<SingleHistory> clockInHistory;

    /**
     * Never null: a missing list reads as empty, since some callers call size() directly.
     */
    public List<SingleHistory> getClockInHistory() {
        if (clockInHistory == null) {
            clockInHistory = new ArrayList<>();
        }
        return clockInHistory;
    }
}
