/*
 * Callback handed the list of OfflineAuth records once a fetch task completes.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.OfflineAuth;

import java.util.List;

public interface FetchOfflineAuthListener {
    void onCompleteFetchAuthTask(List<OfflineAuth> authList);
}
