/*
 * Callback handed the list of location id strings once they have been fetched.
 */
package com.belsavo.iclocker.interfaces;

import java.util.List;

public interface LocationIdListListener {
    void onLocationIdListFetched(List<String> locationId);

}
