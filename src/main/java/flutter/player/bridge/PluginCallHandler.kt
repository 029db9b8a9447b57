/*
 * Routes plugin method-channel calls by name to the PluginController and replies with its values,
 * a status code, or notImplemented for unknown names.
 */
package flutter.player.bridge

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PluginCallHandler(private val platform: PluginController) :
    MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "loadPlugin" -> result.handleIntResult(platform.loadPlugin2())
            "isPluginLoaded" -> result.success(platform.isPluginLoaded())
            "isPluginInstalled" -> result.success(platform.isPluginInstalled())
            "setDefaultPluginInstalled" -> {
                // A non-Boolean argument, including null, throws ClassCastException before any
                // reply is sent.
                platform.setPluginInstalled(call.arguments as Boolean)
                result.success(0)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
