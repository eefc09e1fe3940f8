/*
 * Turns objects into JSON with Gson, writes a JSON string to a file in pretty-printed form, and
 * reads typed values from org.json objects. Each getter follows one pattern: a missing key gives
 * 0, 0.0 or null, and a value that can't be converted is logged through SIDLog and gives the same
 * fallback, so a caller can't tell an absent key from a bad value. The class keeps no state
 * between calls, and each call builds its own Gson.
 */
package com.melvadex.libsmileid.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Only jsonWrite logs under this tag; the getters log under their own literal tag.
     */
    private static final String TAG = "JsonUtils";

    public JsonUtils(){

    }

    public String convertObjectToJSONString(Object Object){
        // A null argument gives null, not the text "null" that Gson would produce.
        if (Object == null)
            return null;
        return new Gson().toJson(Object);
    }

    /**
     * FileWriter replaces any existing file content. Only IOException is caught, and value is
     * parsed as JSON before the file is opened, so malformed input raises Gson's unchecked
     * exception to the caller and leaves the file untouched.
     */
    public void jsonWrite(String absoluteFilePath,String value) {
        FileWriter fileWriter = null;
        try{
            String formatted = prettyFormatString(value);
            fileWriter = new FileWriter(absoluteFilePath);
            fileWriter.write(formatted);
            fileWriter.flush();
            fileWriter.close();
        }catch(IOException ioe){
            SIDLog.e(TAG, "JsonUtils : jsonWrite() : An error occurred. "+ioe.getMessage());
        }finally{
            // Closes again in case write or flush threw before the close inside the try; closing a
            // FileWriter that is already closed has no effect.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    //pretty prints an already formed json string
    private String prettyFormatString(String input) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Parsing into a tree and re-serializing with pretty printing reformats the text without
        // needing a target class.
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(input);
        return gson.toJson(je);
    }


    public int getInt(JSONObject jsonObject,String key) {
        int retVal = 0;
        try {
            // jsonObject must not be null; org.json's getInt also accepts numeric text, so "12"
            // gives 12 while "abc" is logged and gives 0.
            if (jsonObject.has(key))
                retVal = jsonObject.getInt(key);
        } catch (JSONException je) {
            SIDLog.i("MelvaDex: ", "JsonUtils : getInt() : An error occurred "+je.getMessage());
        }
        return retVal;
    }

    public long getLong(JSONObject jsonObject,String key) {
        long retVal = 0;
        try {
            if (jsonObject.has(key))
                retVal = jsonObject.getLong(key);
        } catch (JSONException je) {
            SIDLog.i("MelvaDex: ", "JsonUtils : getLong() : An error occurred "+je.getMessage());
        }
        return retVal;
    }

    public String getString(JSONObject jsonObject,String key) {
        // Null when the key is missing; org.json's getString turns non-string values into text,
        // e.g. 5 becomes "5".
        String retVal = null;
        try {
            if (jsonObject.has(key))
                retVal = jsonObject.getString(key);
        } catch (JSONException je) {
            SIDLog.i("MelvaDex: ", "JsonUtils : getString() : An error occurred "+je.getMessage());
        }
        return retVal;
    }

    public double getDouble(JSONObject jsonObject, String key) {
        // Starts at 0.0 and is unboxed on return, so it is never null.
        Double retVal = 0.0;
        try {
            if (jsonObject.has((key)))
                retVal = jsonObject.getDouble(key);
        } catch (JSONException je) {
            SIDLog.i("MelvaDex: ","JsonUtils : getDouble() : An error occurred "+je.getMessage());
        }
        return retVal;
    }

    public JSONArray getJsonArray(JSONObject jsonObject, String key) {
        // Null when the key is missing or its value is not an array, so callers must check for
        // null before iterating.
        JSONArray jsonArray = null;
        try {
            if (jsonObject.has(key))
                jsonArray = jsonObject.getJSONArray(key);
        } catch (JSONException je) {
            SIDLog.i("MelvaDex: ", "JsonUtils : getJsonArray() : An error occurred "+je.getMessage());
        }
        return jsonArray;
    }

}
