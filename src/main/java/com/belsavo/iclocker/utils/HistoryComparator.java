/*
 * Orders History records by time, newest first.
 */
package com.belsavo.iclocker.utils;

import com.belsavo.iclocker.database.model.History;

import java.util.Comparator;

public class HistoryComparator implements Comparator<History> {
    @Override
    public int compare(History first, History second) {
        int result = 0;
        // Integer.compare(0, c) flips the sign of the time comparison. With first.time 20 and
        // second.time 10, c is 1 and the result is −1, so the later record sorts first.
        result = Integer.compare(result, Long.valueOf(first.getTime()).compareTo(second.getTime()));
        return result;
    }
}
