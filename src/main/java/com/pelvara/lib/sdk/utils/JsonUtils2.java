/*
 * Converts objects to and from JSON text through one shared Gson, and reads org.json trees by
 * slash-separated paths. getValueByPath resolves one path segment per recursive call, and each
 * typed getter builds on it. The getters turn missing or mismatched nodes into defaults (empty
 * string, 0, false, a new empty object or array) rather than throwing. The put and add helpers
 * swallow exceptions and return their first argument so calls can be chained.
 */
package com.pelvara.lib.sdk.utils;

import com.google.gson.Gson;
import com.pelvara.lib.sdk.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils2 {

    /**
     * All threads share this instance, and both conversion methods lock on it.
     */
    private static Gson gson = new Gson();

    /**
     * 转换成字符串
     */
    public static String toJsonString(Object o) {
        String str = "";
        synchronized (gson) {
            str = gson.toJson(o);
        }
        // An empty serialisation result is replaced with "{}".
        if (str == null || str.length() == 0) {
            str = "{}";
        }
        return str;
    }

    /**
     * 转换成对象
     */
    public static <T> T fromJsonString(String jsonString, Class<T> clazz) {
        // Gson's parse exceptions on malformed input are not caught here and reach the caller.
        synchronized (gson) {
            return gson.fromJson(jsonString, clazz);
        }
    }

    /**
     * 获取json节点
     */
    public static Object getValueByPath(Object jsonObject, String nodePath) {
        Object node = null;
        if (jsonObject != null) {
            if (nodePath != null) {
                String key;
                String leftPath;
                // Splits off the first segment: "data/items/0" gives key "data" and leftPath
                // "items/0". For "a/" the leftover is "", which fails lookup in the next call and
                // yields null.
                int pos = nodePath.indexOf('/');
                if (pos < 0) {
                    key = nodePath;
                    leftPath = null;
                } else {
                    key = nodePath.substring(0, pos);
                    leftPath = nodePath.substring(pos + 1);
                }
                try {
                    if (jsonObject instanceof JSONObject) {
                        node = ((JSONObject) jsonObject).get(key);
                    } else if (jsonObject instanceof JSONArray) {
                        // Array segments are parsed as double and truncated, so "2" and "2.0" both
                        // select index 2. Non-numeric or out-of-range keys throw and become null
                        // below.
                        node = ((JSONArray) jsonObject).get((int) Double.parseDouble(key));
                    }
                } catch (Exception e) {
                    node = null;
                }
                // Recurses only while path remains. A primitive reached with path left over
                // returns null in the next call.
                if (node != null && leftPath != null) {
                    node = getValueByPath(node, leftPath);
                }
            }
        }
        return node;
    }

    /**
     * 获取String内容
     */
    public static String getString(Object jsonObject, String nodePath) {
        Object node = getValueByPath(jsonObject, nodePath);
        if (node == null) {
            return "";
        }
        if (node instanceof String) {
            return (String) node;
        }
        // Non-string nodes use toString, so the number 5 gives "5" and an explicit JSON null
        // (JSONObject.NULL) gives "null".
        String text = String.valueOf(node);
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * 获取Int内容
     */
    public static int getInt(Object jsonObject, String nodePath) {
        Object node = getValueByPath(jsonObject, nodePath);
        if (node == null) {
            return 0;
        }
        // Doubles are truncated by intValue, so 3.9 gives 3. Numeric strings go through
        // parseDouble, so "3.9" also gives 3. Booleans and other types give 0.
        if (node instanceof Integer) {
            return (Integer) node;
        }
        if (node instanceof Number) {
            return ((Number) node).intValue();
        }
        if (node instanceof String) {
            String text = (String) node;
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e) {
                // nop
            }
        }
        return 0;
    }

    /**
     * getLong
     */
    public static long getLong(Object jsonObject, String nodePath) {
        Object node = getValueByPath(jsonObject, nodePath);
        if (node == null) {
            return (long) 0;
        }
        if (node instanceof Long) {
            return (Long) node;
        }
        if (node instanceof Number) {
            return ((Number) node).longValue();
        }
        // Strings are parsed as double first and then truncated, so "7.8" gives 7.
        if (node instanceof String) {
            String text = (String) node;
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e) {
                //  nop
            }
        }
        return (long) 0;
    }

    /**
     * 获取的为boolean
     */
    public static boolean getBoolean(Object jsonObject, String nodePath) {
        Object node = getValueByPath(jsonObject, nodePath);
        if (node == null) {
            return false;
        }
        boolean retVal;
        // Strings map as follows: "true" and "false" in any case, "0" is false, "" is false, and
        // any other text such as "no" is true. Numbers are truncated to int first, so 0.5 gives
        // false.
        if (node instanceof Boolean) {
            retVal = (Boolean) node;
        } else if (node instanceof String) {
            String text = (String) node;
            if ("true".equalsIgnoreCase(text)) {
                retVal = true;
            } else if ("false".equalsIgnoreCase(text)) {
                retVal = false;
            } else if ("0".equalsIgnoreCase(text)) {
                retVal = false;
            } else {
                retVal = text.length() == 0 ? false : true;
            }
        } else if (node instanceof Number) {
            int n = ((Number) node).intValue();
            retVal = n == 0 ? false : true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * getJSONObject
     */
    public static JSONObject getJSONObject(Object jsonObject, String nodePath) {
        Object node = getValueByPath(jsonObject, nodePath);
        if (node != null) {
            if (node instanceof JSONObject) {
                return (JSONObject) node;
            }
        }
        // The fallback is a fresh object, not attached to the source tree, so writes to it are not
        // reflected there.
        return new JSONObject();
    }

    /**
     * 获取数组
     */
    public static JSONArray getJSONArray(Object jsonObject, String nodePath) {
        Object node = getValueByPath(jsonObject, nodePath);
        if (node != null) {
            if (node instanceof JSONArray) {
                return (JSONArray) node;
            }
        }
        // Same fallback rule as getJSONObject: a fresh empty array, never null.
        return new JSONArray();
    }

    public static long[] toLongArray(JSONArray ja) {
        if (ja == null) {
            // A null array gives an empty result.
            return new long[0];
        }
        long[] ll = new long[ja.length()];
        try {
            for (int i = 0; i < ja.length(); i++) {
                // The first element that cannot be read as a long ends the loop. After logging,
                // that slot and all later ones stay 0.
                ll[i] = ja.getLong(i);
            }
        } catch (JSONException e) {
            Logger.e(AndroidUtils.class.getName(), e.toString());
        }
        return ll;
    }

    /**
     * 键值对
     */
    public static JSONObject putBoolean(JSONObject jsonObject, String key, boolean value) {
        try {
            // Any failure, including a null jsonObject or null key, is swallowed and the object is
            // left unchanged.
            jsonObject.put(key, value);
        } catch (Exception e) {
            // nop
        }
        return jsonObject;
    }

    public static JSONObject putInt(JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            // nop
        }
        return jsonObject;
    }

    public static JSONObject putLong(JSONObject jsonObject, String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            // nop
        }
        return jsonObject;
    }

    public static JSONObject putDouble(JSONObject jsonObject, String key, double value) {
        try {
            // org.json rejects NaN and infinite doubles, so such a key is simply not set.
            jsonObject.put(key, value);
        } catch (Exception e) {
            // nop
        }
        return jsonObject;
    }

    public static JSONObject putObject(JSONObject jsonObject, String key, Object value) {
        try {
            // On Android's JSONObject, a null value removes any existing mapping for the key.
            jsonObject.put(key, value);
        } catch (Exception e) {
            // nop
        }
        return jsonObject;
    }

    public static JSONObject put(JSONObject jsonObject, String key, Object value) {
        // Alias of putObject.
        return putObject(jsonObject, key, value);
    }

    public static JSONArray addInt(JSONArray jsonArray, int value) {
        try {
            // A null jsonArray throws here and is swallowed, so null is returned.
            jsonArray.put(value);
        } catch (Exception e) {
            // nop
        }
        return jsonArray;
    }

    public static JSONArray addLong(JSONArray jsonArray, long value) {
        try {
            jsonArray.put(value);
        } catch (Exception e) {
            // nop
        }
        return jsonArray;
    }

    public static JSONArray addObject(JSONArray jsonArray, Object value) {
        try {
            jsonArray.put(value);
        } catch (Exception e) {
            // nop
        }
        return jsonArray;
    }
}
