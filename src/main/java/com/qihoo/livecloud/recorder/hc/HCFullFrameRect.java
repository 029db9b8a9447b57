package com.qihoo.livecloud.recorder.hc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A rectangle that fills the whole surface, drawn with a texture program; mirrored, the texture is
 * flipped left to right.
 */
public class HCFullFrameRect {
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS_MIRROR = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};

    private final FloatBuffer mVertices = floatBuffer(VERTICES);
    private final FloatBuffer mTexCoords = floatBuffer(TEX_COORDS);
    private final FloatBuffer mTexCoordsMirror = floatBuffer(TEX_COORDS_MIRROR);
    private HCTexture2dProgram mProgram;

    public HCFullFrameRect(HCTexture2dProgram program) {
        mProgram = program;
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix, boolean mirror) {
        mProgram.draw(textureId, texMatrix, mVertices, mirror ? mTexCoordsMirror : mTexCoords, VERTICES.length / 2);
    }

    /**
     * doEglCleanup: whether the EGL context is still current, so the GL program can be deleted.
     */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
