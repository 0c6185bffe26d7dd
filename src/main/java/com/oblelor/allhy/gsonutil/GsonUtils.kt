package com.oblelor.allhy.gsonutil

import com.google.gson.Gson

/**
 * Parses a whole JSON reply into a bean.
 */
object GsonUtils {
    private val gson = Gson()

    fun <T> toBean(json: String?, cls: Class<T>): T {
        // Gson returns null for null or empty json, despite the non-null T.
        return gson.fromJson(json, cls)
    }
}
