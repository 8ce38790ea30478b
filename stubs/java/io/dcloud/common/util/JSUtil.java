// Stand-in for the DCloud HTML5+ runtime's io.dcloud.common.util.JSUtil: turns a Java value into
// the JavaScript the runtime hands back to the page.
package io.dcloud.common.util;

import org.json.JSONObject;

public final class JSUtil {

    private JSUtil() {
    }

    /** A JavaScript string literal of value ("null" for null). */
    public static String wrapJsVar(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }
}
