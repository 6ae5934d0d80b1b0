package com.pelvara.app.oa.webactivity.base;

/**
 * Builds the script that calls a page's JavaScript function: {@code javascript:fn('a','b')}, each
 * argument passed as a single-quoted string.
 */
public class JsCallBuilder {

    public static String build(String function, String... params) {
        StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    js.append(',');
                }
                js.append('\'').append(escape(params[i])).append('\'');
            }
        }
        return js.append(')').toString();
    }

    private static String escape(String param) {
        if (param == null) {
            return "";
        }
        return param.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
