/*
 * Forwards tagged messages to android.util.Log at error, debug, info, verbose and warning levels;
 * the Throwable overload logs the full stack trace as its message.
 */
package com.syretix.gdk.utils

import android.util.Log

object Logger {

    fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.stackTraceToString())
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
