// Stand-in for KLog, written for this project; not the library's code.
package com.socks.library;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Writes JSON to the log, indented; text that is not JSON is written as it is.
 */
public class KLog {
    private static final String TAG = "KLog";

    public static void json(String json) {
        json(TAG, json);
    }

    public static void json(String tag, String json) {
        String text = String.valueOf(json);
        try {
            text = new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(text));
        } catch (JsonParseException e) {
            // not JSON: logged as it is
        }
        Log.d(tag, text);
    }
}
