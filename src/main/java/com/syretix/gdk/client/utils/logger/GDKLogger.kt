/*
 * Filters log calls by a shared threshold before passing them to Logger. d, i, w and e forward
 * only when the threshold is at or below their Android priority.
 */
package com.syretix.gdk.client.utils.logger

import android.util.Log
import com.syretix.gdk.utils.Logger

/*
 * GDKLogger
 *
 * Logs based on log level; verbose messages are always logged
 */
object GDKLogger {
    /**
     * Starts at Log.ERROR, so only e and v reach Logger until setLevel lowers the threshold, for
     * example to Log.DEBUG.
     */
    private var level = Log.ERROR

    fun setLevel(level: Int) {
        this.level = level
    }

    fun v(tag: String, message: String) {
        Logger.v(tag, message)
    }

    fun d(tag: String, message: String) {
        if (level <= Log.DEBUG) Logger.d(tag, message)
    }

    fun i(tag: String, message: String) {
        if (level <= Log.INFO) Logger.i(tag, message)
    }

    fun w(tag: String, message: String) {
        if (level <= Log.WARN) Logger.w(tag, message)
    }

    fun e(tag: String, message: String) {
        if (level <= Log.ERROR) Logger.e(tag, message)
    }
}
