/* Stand-in for the Flutter engine's renderer: creates SurfaceTextures with increasing ids and draws nothing. */
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import io.flutter.view.TextureRegistry;

public final class FlutterRenderer implements TextureRegistry {
    private long nextId;

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final long id = nextId++;
        // Unlike Flutter, the texture is not registered with any engine, so frames drawn into it
        // never show.
        final SurfaceTexture texture = new SurfaceTexture((int) id);
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
            }
        };
    }
}
