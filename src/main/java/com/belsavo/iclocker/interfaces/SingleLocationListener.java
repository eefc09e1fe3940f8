/*
 * Callback handed one OrganizationLocation record once it has been fetched.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.OrganizationLocation;

public interface SingleLocationListener {
    void onSingleLocationFetched(OrganizationLocation location);
}
