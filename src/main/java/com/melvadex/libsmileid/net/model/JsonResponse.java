package com.melvadex.libsmileid.net.model;

import org.json.JSONException;

/**
 * A response model parsed from the JSON text of a reply; it keeps that text.
 */
public interface JsonResponse<T> {
    T fromJsonString(String json) throws JSONException;

    String getTag();

    String getRawJsonString();
}
