/*
 * Four level methods that differ only in which Log level they call; the overloads let Java callers
 * leave out the throwable.
 */
package com.evvolia.app.util

import android.util.Log

/** The app's log: every call goes to android.util.Log under the caller's tag. */
object Logger {
    /**
     * A null msg is logged as the text "null", since toString on a null value gives that.
     */
    @JvmOverloads
    fun d(tag: String, msg: String?, t: Throwable? = null) { Log.d(tag, msg.toString(), t) }

    @JvmOverloads
    fun i(tag: String, msg: String?, t: Throwable? = null) { Log.i(tag, msg.toString(), t) }

    @JvmOverloads
    fun w(tag: String, msg: String?, t: Throwable? = null) { Log.w(tag, msg.toString(), t) }

    @JvmOverloads
    fun e(tag: String, msg: String?, t: Throwable? = null) { Log.e(tag, msg.toString(), t) }
}
