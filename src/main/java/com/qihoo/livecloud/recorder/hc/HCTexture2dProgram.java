/*
 * Builds one GL program from a vertex and fragment shader pair in the constructor and looks up its
 * matrix uniform and two attribute locations once. createTextureObject makes external-OES textures
 * for a SurfaceTexture to fill, and draw binds one of them and draws a strip from buffers the
 * caller supplies. Every call needs a GL context current on the calling thread. Once release has
 * run, the program handle is gone and draw has nothing valid to use.
 */
package com.qihoo.livecloud.recorder.hc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The GL program that draws an external (SurfaceTexture) texture, transformed by the texture's
 * own matrix, onto the current surface.
 */
public class HCTexture2dProgram {
    public enum ProgramType {
        TEXTURE_EXT
    }

    /**
     * Positions pass straight through as clip coordinates, and each texture coordinate is
     * multiplied by uTexMatrix, so the caller's texMatrix is applied per vertex rather than per
     * pixel.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    /**
     * The extension directive and samplerExternalOES are required to sample a
     * GL_TEXTURE_EXTERNAL_OES texture, which a plain sampler2D cannot read.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private int mProgram;
    private final int muTexMatrixLoc;
    private final int maPositionLoc;
    private final int maTextureCoordLoc;

    public HCTexture2dProgram(ProgramType programType) {
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        // These lookups happen once here, and a name the linked program does not contain yields
        // -1.
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        maPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
    }

    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External textures allow only NEAREST or LINEAR filtering and CLAMP_TO_EDGE wrapping,
        // with no mipmaps.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Draws the texture as a triangle strip of 2D vertices with their texture coordinates.
     */
    public void draw(int textureId, float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords, int vertexCount) {
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // transpose is false, so texMatrix must be column-major, as android.opengl.Matrix and
        // SurfaceTexture produce.
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // Each vertex is two floats with an 8-byte stride (2 × 4 bytes), matching the packed 2D
        // buffers. Reading starts at the buffer's current position, so the buffer must sit at 0.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        // With 4 vertices a triangle strip gives the triangles (0,1,2) and (1,2,3), which cover
        // the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        // Disabling and unbinding here leaves no attribute array, texture or program active for
        // other GL code on the same context.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        // -1 marks the program as deleted.
        mProgram = -1;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
