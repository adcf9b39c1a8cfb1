/*
 * Wraps one lazily created default Gson for turning objects into JSON and parsing JSON back. Every
 * parse method returns null for null input. When Gson throws JsonSyntaxException, it logs the
 * error and returns null. Other exceptions propagate to the caller.
 */
package com.lormedor.common.retrofit

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type
import logging.Logger

object LormedorGson {

    private val gson: Gson by lazy {
        GsonBuilder().create()
    }

    /**
     * Null input gives a Kotlin null, not the JSON text null.
     */
    fun toString(src: Any?): String? {
        return if (src != null) {
            gson.toJson(src)
        } else {
            null
        }
    }

    fun <T> parseOrNull(json: String?, classOfT: Class<T>): T? {
        if (json != null) {
            try {
                return gson.fromJson(json, classOfT)
            } catch (e: JsonSyntaxException) {
                Logger.log(e)
            }
        }
        return null
    }

    @Throws(JsonSyntaxException::class)
    fun <T> parseOrNull(json: JsonElement?, classOfT: Class<T>): T? {
        if (json != null) {
            try {
                return gson.fromJson(json, classOfT)
            } catch (e: JsonSyntaxException) {
                Logger.log(e)
            }
        }
        return null
    }

    /**
     * T is inferred at the call site, not checked against typeToken, so a mismatch surfaces as a
     * ClassCastException where the result is used.
     */
    fun <T> parseOrNull(json: String?, typeToken: Type): T? {
        if (json != null) {
            try {
                return gson.fromJson(json, typeToken)
            } catch (e: JsonSyntaxException) {
                Logger.log(e)
            }
        }
        return null
    }

}
