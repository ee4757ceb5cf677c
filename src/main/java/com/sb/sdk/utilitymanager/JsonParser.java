package com.sb.sdk.utilitymanager;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <h2>JsonParser</h2>
 * <p>Turns the SDK's models into JSON and back with Gson: every non-static field is written
 * under its own name, and null fields are left out. Any failure comes out as a
 * {@link JSONException}.</p>
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static String getJson(Object object) throws JSONException {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            throw toJsonException(e);
        }
    }

    /**
     * @return the object, or null for a null or empty text
     */
    public static <T> T getObject(String json, Class<T> type) throws JSONException {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            throw toJsonException(e);
        }
    }

    /**
     * Reads the array held under {@code key} of the JSON object {@code json}, e.g.
     * {@code {"routers":[{...},{...}]}} with key "routers" gives two elements.
     */
    public static <T> List<T> getObjectList(String json, Class<T[]> arrayType, String key) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray(key);
        try {
            T[] items = GSON.fromJson(array.toString(), arrayType);
            return new ArrayList<T>(Arrays.asList(items));
        } catch (RuntimeException e) {
            throw toJsonException(e);
        }
    }

    private static JSONException toJsonException(RuntimeException e) {
        JSONException jsonException = new JSONException(e.getMessage());
        jsonException.initCause(e);
        return jsonException;
    }
}
