/*
 * Callback for history lookups: one method receives a single History record, the other an int
 * count.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.database.model.History;

public interface SingleHistoryListener {
    void onSingleHistoryFetched(History singleHistory);

    void onHistoryCountFetched(int count);
}
