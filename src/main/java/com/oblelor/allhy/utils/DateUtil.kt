package com.oblelor.allhy.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * Formats a timestamp in seconds (as the server sends it, a string) with the given pattern,
     * e.g. "yyyy-MM-dd". An empty or non-numeric value gives "".
     */
    fun timeStamp2Date(seconds: String?, format: String): String {
        // Seconds times 1000 gives the milliseconds Date needs: "60" becomes 60000 ms.
        val sec = seconds?.trim()?.toLongOrNull() ?: return ""
        // A new formatter per call, as SimpleDateFormat is not thread-safe; the default time zone
        // applies.
        return SimpleDateFormat(format, Locale.getDefault()).format(Date(sec * 1000))
    }
}
