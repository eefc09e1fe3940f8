/*
 * Shared contract for the request-body classes here: build the JSON, expose it, and add extra
 * keys.
 */
package com.melvadex.libsmileid.net.jsonHandler;

import org.json.JSONException;
import org.json.JSONObject;

interface JsonBuilder {

    public  void createJsonObject() throws JSONException;

    public JSONObject getJsonObject();

    public void add(String Key, Object Value )throws JSONException;



}
