/*
 * Callback handed the list of History records once they have been fetched.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.History;

import java.util.List;

public interface HistoryListListener {
    void onHistoryListFetched(List<History> historyList);
}
