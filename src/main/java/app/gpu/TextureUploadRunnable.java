/*
 * A draw-queue task that copies the renderer's pixel buffer into a GL texture, creating the
 * texture the first time and updating it afterwards. It then records the texture id and size on
 * the renderer and recomputes its vertices. It reads renderer.intBuffer when it runs, not when it
 * was queued. It issues GL calls, so it must run on the thread that holds the GL context.
 */
package app.gpu;

import android.opengl.GLES20;

import java.nio.IntBuffer;

public final class TextureUploadRunnable implements Runnable {
    public final int height;
    public final GpuImageRenderer renderer;
    public final int width;

    public TextureUploadRunnable(GpuImageRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        IntBuffer intBuffer = this.renderer.intBuffer;
        int existingTexture = this.renderer.textureId;
        int[] textures = new int[1];
        int uploadWidth = this.width;
        int uploadHeight = this.height;
        // Create the texture on first use, otherwise update it in place.
        if (existingTexture == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // Linear filtering with no mipmaps and clamp-to-edge wrapping keep non-power-of-two
            // sizes usable in ES 2.0. RGBA bytes are one int per pixel.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Allocates width×height storage. For example, 640×480 takes 307200 pixels, which
            // matches the buffer size set in FrameAvailableListener.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, uploadWidth, uploadHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, existingTexture);
            // Overwrites starting at corner (0, 0), so the existing texture must be at least
            // width×height.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, uploadWidth, uploadHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
            textures[0] = existingTexture;
        }
        // Stored after both branches so that the next upload takes the update path.
        this.renderer.textureId = textures[0];
        // Both output dimensions are updated together, but only when the width differs.
        if (this.renderer.outputWidth != this.width) {
            this.renderer.outputWidth = this.width;
            this.renderer.outputHeight = this.height;
        }
        this.renderer.calculateVertices();
    }
}
