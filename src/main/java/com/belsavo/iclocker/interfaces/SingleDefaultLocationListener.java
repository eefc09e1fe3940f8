/*
 * Callback handed one UserDefaultLocation record once it has been fetched.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.UserDefaultLocation;

public interface SingleDefaultLocationListener {
    void onSingleDefaultLocationFetched(UserDefaultLocation defaultLocation);
}
