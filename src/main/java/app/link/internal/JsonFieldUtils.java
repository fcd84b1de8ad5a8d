/*
 * Helpers for reading JSON: a set of accepted action names and a field lookup that returns a value
 * only when it is a JSON string.
 */
package app.link.internal;

import java.util.Set;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public abstract class JsonFieldUtils {
    public static final Set<String> allowedActions = kotlin.collections.SetsKt.setOf("openWebview", "openBrowser");

    public static final String getStringField(JsonObject jsonObject, String name) {
        Object obj = jsonObject.get(name);
        JsonPrimitive jsonPrimitive = obj instanceof JsonPrimitive ? (JsonPrimitive) obj : null;
        if (jsonPrimitive == null) {
            return null;
        }
        // Numbers, booleans and JSON null are primitives that are not strings, so {"a":5} yields
        // null for "a".
        if (!jsonPrimitive.isString()) {
            return null;
        }
        return jsonPrimitive.getContent();
    }
}
