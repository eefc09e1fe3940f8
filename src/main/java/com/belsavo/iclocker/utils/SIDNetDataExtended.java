/*
 * Adds a public timestamp field, with a getter and setter, to the library's SIDNetData.
 */
package com.belsavo.iclocker.utils;

import com.melvadex.libsmileid.model.SIDNetData;

public class SIDNetDataExtended extends SIDNetData {
    public long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
