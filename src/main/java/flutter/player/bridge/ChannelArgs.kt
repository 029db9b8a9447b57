/*
 * Helpers for Flutter channel handlers turn integer status codes into replies, pull a String
 * session id or an argument map from a call, and coerce loosely typed numbers to Float or Long.
 * The extractors send the error reply themselves before returning null, so a caller only has to
 * stop.
 */
@file:JvmName("ChannelArgs")

package flutter.player.bridge

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Reports a zero code as success; any other code is sent as an error whose code is the number.
 */
fun MethodChannel.Result.handleIntResult(
    code: Int,
    lazyErrorMessage: () -> String = {
        "method returns non-zero"
    }
) {
    when (code) {
        0 -> success(0)
        else -> {
            error(code.toString(), lazyErrorMessage(), null)
        }
    }
}

fun checkSessionId(session: Any?, result: MethodChannel.Result): String? {
    val sessionId = session as? String
    if (sessionId == null) result.error("-998", "sessionId is null", null)
    return sessionId
}

fun argumentsAsMap(call: MethodCall, result: MethodChannel.Result): Map<*, *>? {
    val map = call.arguments as? Map<*, *>
    if (map == null) result.error("-999", "argument type mismatch", call.arguments)
    return map
}

/**
 * Int is not widened here: only Double or Float pass, and any other non-null type throws
 * AssertionError.
 */
fun Any?.toFloat(): Float? {
    return when (this) {
        is Double -> this.toFloat()
        is Float -> this
        null -> null
        else -> throw AssertionError("type mismatch")
    }
}

fun Any?.toLong(): Long? {
    return when (this) {
        is Long -> this
        is Int -> this.toLong()
        null -> null
        else -> throw AssertionError("type mismatch")
    }
}
