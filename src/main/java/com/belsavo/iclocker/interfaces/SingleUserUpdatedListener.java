/*
 * Callback carrying no data, signalling that a single user update has finished.
 */
package com.belsavo.iclocker.interfaces;

public interface SingleUserUpdatedListener {
    void onSingleUserUpdated();

}
