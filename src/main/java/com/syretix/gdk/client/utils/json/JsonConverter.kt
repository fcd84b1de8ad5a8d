/*
 * Converts values, JSON text and org.json types into Gson JsonElement trees and back through one
 * shared Gson instance. Callers build trees with toJsonElement, map them to classes with toObject,
 * and combine them with merge. The lookup helpers return a default for a missing key, and two of
 * them also write that default into the object they read.
 */
package com.syretix.gdk.client.utils.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject

object JsonConverter {
    /**
     * The registered adapters let this one instance handle JSONObject and JSONArray values,
     * including ones nested inside other objects passed to toJsonTree.
     */
    private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(JSONObject::class.java, JSONObjectAdapter())
            .registerTypeAdapter(JSONArray::class.java, JSONArrayAdapter())
            .create()

    fun toJsonElement(obj: Any?): JsonElement {
        if (obj == null) {
            return JsonNull.INSTANCE
        }
        // A String is parsed as JSON text rather than wrapped as a string primitive, so
        // "{\"a\":1}" becomes an object with key a.
        return if (obj is String){
            gson.fromJson(obj, JsonElement::class.java)
        }
        else {
            gson.toJsonTree(obj)
        }
    }

    fun JSONObject.toJsonElement(): JsonElement {
        return gson.fromJson(this.toString(), JsonElement::class.java)
    }

    fun <T> toObject(json: JsonElement, type: Class<T>): T {
        return gson.fromJson(json, type)
    }

    fun JsonObject.merge(other: JsonObject?): JsonObject {
        other?.entrySet()?.forEach {
            // Keys from other replace same-named keys in this, and a null other leaves this
            // unchanged; the same receiver is returned, so calls can be chained.
            this.add(it.key, it.value)
        }
        return this
    }

    fun getJsonElementOrDefault(element: JsonElement, key: String, default: JsonElement = JsonNull.INSTANCE): JsonElement {
        var result = default
        if (element.isJsonObject) {
            val jsonObject = element.asJsonObject
            if (jsonObject.has(key)) {
                result = jsonObject.get(key)
            } else {
                // The default is written into the object, so a later lookup of the key finds it;
                // an element that is not an object is never changed.
                jsonObject.add(key, default)
            }
        }
        return result
    }

    fun JsonObject.getJsonArrayOrDefault(key: String, default: JsonArray = JsonArray()): JsonArray {
        // asJsonArray throws if the stored value under the key is not an array.
        return if (has(key)) {
            get(key).asJsonArray
        } else {
            add(key, default)
            default
        }
    }

    fun JsonArray.getJsonElementOrDefaultAtIndex(index: Int, default: JsonElement = JsonNull.INSTANCE): JsonElement {
        // For example, with size 2, index 1 returns the element and index 2 returns the default;
        // unlike the key lookups, the array is never changed.
        return if (size() > index) {
            get(index)
        } else {
            default
        }

    }
}
