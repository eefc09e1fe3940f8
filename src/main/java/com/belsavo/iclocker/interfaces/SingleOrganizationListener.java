/*
 * Callback handed one Organization record once it has been fetched.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.Organization;

public interface SingleOrganizationListener {
    void onSingleOrganizationFetched(Organization organization);
}
