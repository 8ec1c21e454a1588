/*
 * The caller first builds a program with createProgram on the GL thread. It then sets the
 * program's transform with one of the sizing methods and calls drawTexture each frame. The vertex
 * shader computes each corner as aPosition times uScale plus uOffset, so the transform values are
 * exactly the scale and offset in normalised device coordinates. Nothing is cached across
 * GlProgram instances: each holds its own ids and vertex buffers.
 */
package com.valrador.camera3d.photoeditor;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture as a quad with GLES 2. The program keeps the quad's scale and offset in
 * normalised device coordinates; fitToView, scaleInView and offsetInView set them from sizes in
 * pixels, and drawTexture uses them. All calls run on the GL thread.
 */
public class GlRenderUtils {

    /**
     * Texture coordinates pass through unchanged; only the quad's corners are scaled and shifted.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "uniform vec2 uScale;\n"
            + "uniform vec2 uOffset;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition * uScale + uOffset, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * The corners are in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
    /**
     * The vertical axis is flipped, so the bitmap row at t = 0 shows at the top of the quad.
     */
    private static final float[] TEX_COORDS = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

    /**
     * A linked program, its locations, and the transform that drawTexture applies.
     */
    public static class GlProgram {
        int programId;
        int positionLocation;
        int texCoordLocation;
        int scaleLocation;
        int offsetLocation;
        int textureLocation;
        /**
         * With the defaults of scale 1 and offset 0, the quad fills the whole viewport and
         * stretches the photo to it.
         */
        float scaleX = 1f;
        float scaleY = 1f;
        float offsetX;
        float offsetY;
        /**
         * These buffers are never read past, so their position stays 0, as drawTexture needs.
         */
        final FloatBuffer vertices = toBuffer(VERTICES);
        final FloatBuffer texCoords = toBuffer(TEX_COORDS);
    }

    /**
     * This needs a current GL context on the calling thread.
     */
    public static GlProgram createProgram() {
        GlProgram program = new GlProgram();
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program.programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(program.programId, vertexShader);
        GLES20.glAttachShader(program.programId, fragmentShader);
        GLES20.glLinkProgram(program.programId);
        // Locations can only be looked up after linking.
        program.positionLocation = GLES20.glGetAttribLocation(program.programId, "aPosition");
        program.texCoordLocation = GLES20.glGetAttribLocation(program.programId, "aTexCoord");
        program.scaleLocation = GLES20.glGetUniformLocation(program.programId, "uScale");
        program.offsetLocation = GLES20.glGetUniformLocation(program.programId, "uOffset");
        program.textureLocation = GLES20.glGetUniformLocation(program.programId, "uTexture");
        return program;
    }

    /**
     * Fits the photo inside the view, keeping its aspect ratio, centred.
     */
    public static void fitToView(GlProgram program, int photoWidth, int photoHeight, int viewWidth, int viewHeight) {
        scaleInView(program, photoWidth, photoHeight, viewWidth, viewHeight, 1f);
    }

    /**
     * Scales the photo by scale times its fitted size, centred.
     */
    public static void scaleInView(GlProgram program, int photoWidth, int photoHeight, int viewWidth, int viewHeight,
            float scale) {
        // Invalid sizes leave the previous transform untouched.
        if (program == null || photoWidth <= 0 || photoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Worked example: a 4000x3000 photo in a 1080x1920 view gives fit = min(0.27, 0.64) =
        // 0.27. Then scaleX = 4000 × 0.27 / 1080 = 1.0 and scaleY = 3000 × 0.27 / 1920 ≈ 0.42:
        // full width, centred vertically.
        float fit = Math.min((float) viewWidth / photoWidth, (float) viewHeight / photoHeight) * scale;
        program.scaleX = photoWidth * fit / viewWidth;
        program.scaleY = photoHeight * fit / viewHeight;
        // Any earlier offset is cleared, so scaling recentres the photo.
        program.offsetX = 0;
        program.offsetY = 0;
    }

    /**
     * Moves the fitted photo by x, y view pixels (y downwards).
     */
    public static void offsetInView(GlProgram program, int photoWidth, int photoHeight, int viewWidth, int viewHeight,
            float x, float y) {
        // The photo is refitted first, so a zoom from scaleInView is undone and the offset is
        // measured from the fitted centre.
        fitToView(program, photoWidth, photoHeight, viewWidth, viewHeight);
        if (program == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Normalised device coordinates span 2 units and point y up. In a 1080x1920 view, x = 108
        // gives 0.2 and y = 96 gives -0.1.
        program.offsetX = 2f * x / viewWidth;
        program.offsetY = -2f * y / viewHeight;
    }

    public static void clearFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void drawTexture(GlProgram program, int textureId, int viewWidth, int viewHeight) {
        if (program == null) {
            return;
        }
        // The viewport is set on every draw, so a size change needs only new arguments.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glUseProgram(program.programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(program.textureLocation, 0);
        GLES20.glUniform2f(program.scaleLocation, program.scaleX, program.scaleY);
        GLES20.glUniform2f(program.offsetLocation, program.offsetX, program.offsetY);
        // Client-side arrays are used; no GL buffer object is bound.
        GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, program.vertices);
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, program.texCoords);
        GLES20.glEnableVertexAttribArray(program.texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the attributes afterwards keeps them from affecting other programs drawn
        // later.
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads client arrays from direct, native-order memory, 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
