/*
 * Callback carrying no data, signalling that a single location update has finished.
 */
package com.belsavo.iclocker.interfaces;

public interface SingleLocationUpdatedListener {
    void onSingleLocationUpdated();

}
