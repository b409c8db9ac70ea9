/*
 * Static helpers that read from org.json objects without throwing. A null object, a missing key,
 * or text that will not parse yields a default or null.
 */
package im.yixin.tv.yrtc.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Checks has() before optInt, so a missing key returns defaultValue. A present value that is
     * not numeric also falls back to defaultValue.
     */
    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }

        if (jsonObject.has(key)) {
            return jsonObject.optInt(key, defaultValue);
        }

        return defaultValue;
    }

    public static String getString(JSONObject jsonObject, String key) {
        return getStringOrDefault(jsonObject, key, null);
    }

    public static String getStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }

        if (jsonObject.has(key)) {
            return jsonObject.optString(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Chains parseJson and getJsonArray, so empty or malformed text, or a key that is absent or
     * not an array, returns null.
     */
    public static JSONArray getJsonArrayFromString(String json, String key) {
        return getJsonArray(parseJson(json), key);
    }

    /**
     * Returns null for null or empty text, and for malformed JSON after printing the stack trace.
     */
    public static JSONObject parseJson(String text) {

        if (TextUtils.isEmpty(text)) {
            return null;
        }

        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }

        // optJSONArray gives null when the value is missing or is not an array.
        return jsonObject.optJSONArray(key);
    }
}
