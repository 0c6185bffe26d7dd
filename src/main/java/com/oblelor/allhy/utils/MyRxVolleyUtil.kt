package com.oblelor.allhy.utils

import com.kymjs.rxvolley.RxVolley

/**
 * All app requests go through here: a form (or multipart) POST whose reply reaches the callback
 * on the main thread.
 */
object MyRxVolleyUtil {
    /**
     * One entry point, so every request takes MyHttpParams and MyHttpCallback.
     */
    fun post(url: String, params: MyHttpParams, callback: MyHttpCallback) {
        RxVolley.post(url, params, callback)
    }
}
