package com.sellario.easyliao.utils

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

object BeanUtils {

    /**
     * Flattens one JSON object into a key to string map: strings, numbers and booleans as their
     * text, nested objects and arrays as their JSON text; JSON nulls are left out. Anything that is
     * not a JSON object gives an empty map.
     */
    fun getMap(json: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        val element = try {
            JsonParser().parse(json)
        } catch (e: JsonSyntaxException) {
            return map
        }
        if (!element.isJsonObject) return map
        for ((key, value) in element.asJsonObject.entrySet()) {
            when {
                value.isJsonNull -> {}
                value.isJsonPrimitive -> map[key] = value.asString
                else -> map[key] = value.toString()
            }
        }
        return map
    }
}
