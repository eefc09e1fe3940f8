/*
 * Callback handed one User record once it has been fetched.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.User;

public interface SingleUserListener {
    void onSingleUserFetched(User user);

}
