package com.linklib.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads a member of a JSON object, giving a default when the object or member is missing or of
 * another kind: -1 for an int (no code read), 0 for a long, null otherwise.
 */
public final class JsonHelper {

    private static JsonElement get(JsonObject obj, String key) {
        JsonElement ele = (obj == null ? null : obj.get(key));
        return (ele == null || ele.isJsonNull()) ? null : ele;
    }

    public static int getAsInt(JsonObject obj, String key) {
        JsonElement ele = get(obj, key);
        return (ele != null && ele.isJsonPrimitive()) ? ele.getAsInt() : -1;
    }

    public static long getAsLong(JsonObject obj, String key) {
        JsonElement ele = get(obj, key);
        return (ele != null && ele.isJsonPrimitive()) ? ele.getAsLong() : 0L;
    }

    public static String getAsString(JsonObject obj, String key) {
        JsonElement ele = get(obj, key);
        return (ele != null && ele.isJsonPrimitive()) ? ele.getAsString() : null;
    }

    public static JsonObject getAsObject(JsonObject obj, String key) {
        JsonElement ele = get(obj, key);
        return (ele != null && ele.isJsonObject()) ? ele.getAsJsonObject() : null;
    }

    public static JsonArray getAsArray(JsonObject obj, String key) {
        JsonElement ele = get(obj, key);
        return (ele != null && ele.isJsonArray()) ? ele.getAsJsonArray() : null;
    }
}
