/*
 * Flutter plugin entry point that wires three method channels when it is attached to an engine and
 * tears down player and SDK state when it is detached. On attach, it takes the messenger,
 * application context and texture registry from the binding and passes them to the static
 * Registrar. The Registrar registers one handler per channel: SDK calls, player calls backed by a
 * PlayerManager built with the texture registry, and plugin-library calls backed by a
 * PluginController.
 */
package flutter.player.bridge;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class QhvcPlayerPlugin implements FlutterPlugin {

    public static final Registrar COMPANION = new Registrar(null);

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Registrar registrar = COMPANION;
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        Context context = flutterPluginBinding.getApplicationContext();
        TextureRegistry textureRegistry = flutterPluginBinding.getTextureRegistry();

        Registrar.bind(registrar, messenger, context, textureRegistry);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Releases all players and the SDK handler's state through their static companions; the
        // channel handlers themselves are not unregistered here.
        PlayerManager.Companion.disposeAll();
        QhvcMethodHandler.Companion.dispose();
    }

    public static final class Registrar {
        private Registrar() {}

        public Registrar(DefaultConstructorMarker marker) {
            this();
        }

        public static final void  bind(Registrar receiver, BinaryMessenger messenger,
                                               Context context, TextureRegistry textureRegistry) {
            receiver.setupChannels(messenger, context, textureRegistry);
        }

        /**
         * Channel names must match the ones the Dart side opens; each attach creates fresh handler
         * objects for all three channels.
         */
        private final void setupChannels(BinaryMessenger messenger, Context context, TextureRegistry textureRegistry) {
            new MethodChannel(messenger, "com.qihoo.smarthome/qhvcplayer/sdk")
                    .setMethodCallHandler(new QhvcMethodHandler(messenger, context));

            new MethodChannel(messenger, "com.qihoo.smarthome/qhvcplayer/player")
                    .setMethodCallHandler(new PlayerMethodHandler(new PlayerManager(textureRegistry,
                            messenger, context)));

            new MethodChannel(messenger, "com.qihoo.smarthome/qhvcplayer/sofiles")
                    .setMethodCallHandler(new PluginCallHandler(new PluginController(messenger, context)));
        }
    }
}
