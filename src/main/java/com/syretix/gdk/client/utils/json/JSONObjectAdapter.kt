/*
 * Each direction converts through a JSON string. JSONObject(String) throws JSONException when the
 * element is not an object, for example a Gson array or a primitive. Gson applies the adapter only
 * after it is registered for JSONObject.
 */
package com.syretix.gdk.client.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * Lets Gson write and read org.json objects as the JSON they hold.
 */
class JSONObjectAdapter : JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {
    override fun serialize(src: JSONObject, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonParser.parseString(src.toString())

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): JSONObject =
        JSONObject(json.toString())
}
