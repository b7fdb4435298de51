/*
 * Provides null-tolerant readers for fields of a Gson JsonObject, plus a parser from text. Each
 * typed opt method returns the field converted by Gson, or a fallback when the object is null, the
 * key is absent or the conversion throws. The shorter overloads pass false, 0 or null as the
 * fallback, and the object and array readers return null.
 */
package com.qualevio.hempelcd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonUtils {

    public static boolean optBoolean(JsonObject json, String name) {
        return optBoolean(json, name, false);
    }

    /**
     * Gson reads a JSON boolean directly and otherwise parses the primitive's text, so "TRUE"
     * gives true while "yes" or 1 give false; a JSON null or an object throws and yields the
     * fallback.
     */
    public static boolean optBoolean(JsonObject json, String name, boolean fallback) {
        if (json != null && json.has(name)) {
            try {
                return json.get(name).getAsBoolean();
            } catch (Exception e) {
                // do nothing
            }
        }
        return fallback;
    }

    public static long optLong(JsonObject json, String name) {
        return optLong(json, name, 0);
    }

    /**
     * A key mapped to JSON null passes has() but throws in getAsLong, so it also yields the
     * fallback.
     */
    public static long optLong(JsonObject json, String name, long fallback) {
        if (json != null && json.has(name)) {
            try {
                return json.get(name).getAsLong();
            } catch (Exception e) {
                // do nothing
            }
        }
        return fallback;
    }

    public static int optInt(JsonObject json, String name) {
        return optInt(json, name, 0);
    }

    /**
     * A JSON number is narrowed, so 12.5 gives 12 and 3000000000 wraps past the int range, while a
     * string is parsed strictly, so "12.5" gives the fallback.
     */
    public static int optInt(JsonObject json, String name, int fallback) {
        if (json != null && json.has(name)) {
            try {
                return json.get(name).getAsInt();
            } catch (Exception e) {
                // do nothing
            }
        }
        return fallback;
    }

    public static double optDouble(JsonObject json, String name) {
        return optDouble(json, name, 0);
    }

    public static double optDouble(JsonObject json, String name, double fallback) {
        if (json != null && json.has(name)) {
            try {
                return json.get(name).getAsDouble();
            } catch (Exception e) {
                // do nothing
            }
        }
        return fallback;
    }

    public static String optString(JsonObject json, String name) {
        return optString(json, name, null);
    }

    /**
     * A JSON number comes back as its text, so 5 becomes "5"; a JSON null or an object throws and
     * yields the fallback.
     */
    public static String optString(JsonObject json, String name, String fallback) {
        if (json != null && json.has(name)) {
            try {
                return json.get(name).getAsString();
            } catch (Exception e) {
                // do nothing
            }
        }
        return fallback;
    }

    /**
     * Null when the text is no JSON object.
     */
    public static JsonObject parseJsonString(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives null when the key is absent, holds JSON null or holds something other than an array,
     * so callers check before iterating.
     */
    public static JsonArray optJsonArray(JsonObject json, String name) {
        if (json != null && json.has(name)) {
            try {
                return json.get(name).getAsJsonArray();
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

    public static JsonObject optJsonObject(JsonObject json, String name) {
        if (json != null && json.has(name)) {
            try {
                JsonElement el = json.get(name);
                // A JSON null value is a non-null JsonNull whose getAsJsonObject throws, so it too
                // ends in null.
                if (el != null) {
                    return el.getAsJsonObject();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

}
