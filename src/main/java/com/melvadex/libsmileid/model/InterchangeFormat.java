package com.melvadex.libsmileid.model;

import org.json.JSONException;

/**
 * Contract for models that serialize to a JSON string and can be reset for reuse.
 */
interface InterchangeFormat {
    /**
     * @return A JSON String of th class content
     * @throws JSONException in case of a JSON building error
     */
    String toJsonString() throws JSONException;

    /**
     * Clears all field in the class.
     */
    void clear();

}
