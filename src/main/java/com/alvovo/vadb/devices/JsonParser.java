/*
 * Joins the best recognised word of each slot of a dictation JSON into one string.
 */
package com.alvovo.vadb.devices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the speech service's dictation result: {"ws":[{"cw":[{"w":"..."}]}, ...]}.
 */
public class JsonParser {

    /**
     * The first candidate word of each slot, joined; "" when the JSON can't be read.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONObject joResult = new JSONObject(new JSONTokener(json));
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // An object without "cw" throws here, and parsing stops at that slot.
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only candidate 0 is used. For ws [{cw:[{w:"he"}]},{cw:[{w:"llo"}]}] the result
                // is "hello". An empty cw array throws at this point.
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception the words appended before the failing slot are still returned; the
        // result is "" only when nothing was read.
        return ret.toString();
    }
}
