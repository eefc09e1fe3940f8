/*
 * Callback handed one OfflineAuth record once its task completes.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.OfflineAuth;

public interface SingleOfflineAuthListener {
    void onCompleteSingleAuthTask(OfflineAuth offlineAuth);
}
