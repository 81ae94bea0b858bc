/*
 * Supports measurement logging: each LogChannel writes to the Android log under the Measurement
 * tag at one fixed priority, and Logger groups nine channels, three at WARN and three at ERROR,
 * whose lines look alike. EventHandler logs events through its service's Logger, and ConsentSource
 * gives each consent origin a one-character code.
 */
package measurement

import android.os.Bundle
import android.os.Handler
import android.util.Log

enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE }

enum class ConsentSource(@JvmField val code: Char) {
    UNSET('0'), API('1'), MANIFEST('2'), INITIALIZATION('3'), TCF('4')
}

class LogChannel(private val priority: Int) {
    fun log(message: String) = write(message)
    fun logOneArg(message: String, a: Any?) = write(message, a)
    fun logTwoArgs(a: Any?, message: String, b: Any?) = write(message, a, b)
    fun logThreeArgs(message: String, a: Any?, b: Any?, c: Any?) = write(message, a, b, c)

    private fun write(message: String, vararg args: Any?) {
        // With no arguments the message stands alone; otherwise they follow ": " joined by ", ",
        // so ("two", a, b) writes "two: a, b".
        Log.println(priority, "Measurement", if (args.isEmpty()) message else message + ": " + args.joinToString())
    }
}

class Logger {
    @JvmField val debug = LogChannel(Log.DEBUG)
    @JvmField val verbose = LogChannel(Log.VERBOSE)
    @JvmField val info = LogChannel(Log.INFO)
    @JvmField val warning = LogChannel(Log.WARN)
    @JvmField val localWarning = LogChannel(Log.WARN)
    @JvmField val serviceWarning = LogChannel(Log.WARN)
    @JvmField val error = LogChannel(Log.ERROR)
    @JvmField val localError = LogChannel(Log.ERROR)
    @JvmField val serviceError = LogChannel(Log.ERROR)
}

class MeasurementService(@JvmField val logger: Logger) {
    companion object {
        @JvmStatic
        fun checkInitialized(logger: Logger?) {
            checkNotNull(logger) { "Component not created" }
        }
    }
}

class LogForwarder(@JvmField val host: Any?)

interface EventListener {
    fun onEvent(origin: String?, name: String?, params: Bundle?)
}

class EventHandler(@JvmField val service: MeasurementService?, private val scheduler: Handler) {
    fun scheduler(): Handler = scheduler

    fun logEvent(origin: String?, name: String?, params: Bundle?) {
        // A null service or logger logs nothing; the line reads e.g. "Logging event: app,
        // purchase, null".
        service?.logger?.info?.logThreeArgs("Logging event", origin, name, params)
    }
}
