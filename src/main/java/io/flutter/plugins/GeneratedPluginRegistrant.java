package io.flutter.plugins;

import flutter.player.bridge.QhvcPlayerPlugin;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin registrant: FlutterActivity's default configureFlutterEngine finds it by name and
 * adds the app's plugins to the engine, which detaches them when it is destroyed.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new QhvcPlayerPlugin());
    }
}
