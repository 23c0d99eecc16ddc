/*
 * Draws camera images from an external OES texture on a GLSurfaceView and reads back a rectangle
 * of RGBA pixels for frame listeners. onSurfaceCreated initializes both shader programs.
 * onSurfaceChanged records the surface size and recentres the read rectangle. setUpSurfaceTexture
 * creates the SurfaceTexture that receives images. Each onDrawFrame drains queued runnables and
 * lets drawFrame draw through the filter and read pixels when listeners exist. It then latches the
 * newest image and draws it with the OES program. calculateVertices rebuilds the shared vertex and
 * texture buffers from the sizes, rotation and flip, and the frameListeners list doubles as the
 * lock for the read state.
 */
package app.gpu;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.brilanex.analyzer.gpu.GPUImage$ScaleType;
import com.brilanex.analyzer.gpu.Rotation;
import com.brilanex.app_sdk.activities.ActivityListener;
import com.brilanex.app_sdk.activities.ScannerCameraFragment;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GpuImageRenderer implements GLSurfaceView.Renderer {
   private static final String TAG = "GPUImageRenderer";
   /**
    * Runnables queued from any thread by runOnDrawQueue and run in FIFO order on the GL thread at
    * the start of onDrawFrame, guarded by the list's own monitor.
    */
   public final LinkedList runOnDraw;
   public GPUImageFilter filter;
   public final GPUImageFilter oesProgram;
   /**
    * Direct native-order buffer of eight floats (four x,y corners), rewritten in place by
    * calculateVertices, so whatever is put into it must stay at eight floats.
    */
   public final FloatBuffer vertexBuffer;
   public final FloatBuffer textureBuffer;
   public int textureId;
   public int imageWidth;
   public int imageHeight;
   public int outputWidth;
   public int outputHeight;
   /**
    * Mirrors the texture x coordinates when true; drawFrame toggles it for 90 and 270 rotations
    * and toggles it back before returning.
    */
   public boolean flipped;
   public Rotation rotation;
   public SurfaceTexture surfaceTexture = null;
   /**
    * While empty, drawFrame does nothing; its monitor also guards the read rectangle and
    * pixelBuffer.
    */
   public final ArrayList frameListeners;
   public RgbClientsUpdater rgbClientsUpdater;
   public final GPUImage$ScaleType scaleType;
   public final ArrayList fpsCallbacks;
   public int fpsFrameCount;
   public long lastFpsTime;
   public int fps;
   /**
    * readX and readY at -1 mean the read rectangle must be placed again from readCenter on the
    * next drawFrame.
    */
   public int readX;
   public int readY;
   public int readWidth;
   public int readHeight;
   public Point readCenter;
   /**
    * Sized readWidth * readHeight * 4 bytes, one byte per RGBA channel, and shared by every frame
    * listener.
    */
   public ByteBuffer pixelBuffer;
   public IntBuffer intBuffer;
   public long lastReadTime;
   /**
    * Holds false from the constructor and is final, so drawFrame takes the branch that reads
    * pixels and calls updateFps.
    */
   public final Boolean waitForReadback;


   public final FragmentActivity context;
   /**
    * Full-screen quad in clip space as four x,y pairs: bottom-left, bottom-right, top-left,
    * top-right.
    */
   public static final float[] QUAD_VERTICES = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};

   /**
    * Fills the vertex buffer with the full-screen quad and creates the texture buffer, which stays
    * empty until calculateVertices fills it. It also builds the pass-through program that samples
    * the external camera texture.
    */
   public GpuImageRenderer(GPUImageFilter filter, FragmentActivity context) {
      this.filter = filter;
      this.context = context;
      this.textureId = -1;
      this.runOnDraw = new LinkedList();
      this.frameListeners = new ArrayList();
      this.scaleType = GPUImage$ScaleType.CENTER_CROP;
      this.fpsCallbacks = new ArrayList();
      this.fpsFrameCount = 0;
      this.readX = -1;
      this.readY = -1;
      this.waitForReadback = false;
      float[] vertices = QUAD_VERTICES;
      // 32 bytes hold the eight floats of QUAD_VERTICES at four bytes each; native byte order lets
      // GL read them directly.
      this.vertexBuffer = (ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer());
      ((Buffer) this.vertexBuffer.put(vertices)).position(0);
      this.textureBuffer = (ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer());
      this.flipped = false;
      this.rotation = Rotation.NORMAL;
      this.calculateVertices();
      this.lastFpsTime = 0L;
      this.fps = 0;
      this.oesProgram = new GPUImageFilter("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
   }

   /**
    * Rebuilds both buffers from the image size, output size, rotation, flip and scale type. Width
    * and height are swapped for 90 and 270 rotations, so the image is compared with the output in
    * its displayed orientation. Example: image 1080x1920 at NORMAL and output 540x960 give ratio
    * 2, scaled size 1080x1920, and ratioWidth = ratioHeight = 1. Both crop distances are then 0,
    * and the texture coordinates stay unchanged.
    */
   public final void calculateVertices() {
      float width = (float)this.imageWidth;
      float height = (float)this.imageHeight;
      if (this.rotation == Rotation.ROTATION_270 || this.rotation == Rotation.ROTATION_90) {
         float swap = width;
         width = height;
         height = swap;
      }

      // Picks the larger image-to-output ratio, so scaling the output by it gives a size that
      // covers the image on both axes.
      float ratio = Math.max(width / (float)this.outputWidth, height / (float)this.outputHeight);
      int scaledWidth = Math.round((float)this.outputWidth * ratio);
      int scaledHeight = Math.round((float)this.outputHeight * ratio);
      float ratioWidth = scaledWidth / width;
      float ratioHeight = scaledHeight / height;
      float[] cube = QUAD_VERTICES;
      Rotation currentRotation = this.rotation;
      boolean flip = this.flipped;
      float[] textureCoords;
      switch(currentRotation) {
         case ROTATION_90:
            textureCoords = TextureRotationUtil.TEXTURE_ROTATED_90;
            break;
         case ROTATION_180:
            textureCoords = TextureRotationUtil.TEXTURE_ROTATED_180;
            break;
         case ROTATION_270:
            textureCoords = TextureRotationUtil.TEXTURE_ROTATED_270;
            break;
         default:
            textureCoords = TextureRotationUtil.TEXTURE_NO_ROTATION;
      }

      // Mirrors only the x entries (even indices) and leaves the y entries as they are.
      if (flip) {
         textureCoords = new float[]{flip(textureCoords[0]), textureCoords[1], flip(textureCoords[2]), textureCoords[3], flip(textureCoords[4]), textureCoords[5], flip(textureCoords[6]), textureCoords[7]};
      }

      // Crops by moving each texture coordinate inward by half the excess. Example: image
      // 1000x1000 and output 500x1000 give ratio 2, scaled 1000x2000, ratioWidth 1 and ratioHeight
      // 2. That makes horizontal 0 and vertical (1 - 0.5) / 2 = 0.25, so y coordinates become 0.25
      // and 0.75.
      if (this.scaleType == GPUImage$ScaleType.CENTER_CROP) {
         float horizontal = (1.0F - 1.0F / ratioWidth) / 2.0F;
         float vertical = (1.0F - 1.0F / ratioHeight) / 2.0F;
         textureCoords = new float[]{flipCoordinate(textureCoords[0], horizontal), flipCoordinate(textureCoords[1], vertical), flipCoordinate(textureCoords[2], horizontal), flipCoordinate(textureCoords[3], vertical), flipCoordinate(textureCoords[4], horizontal), flipCoordinate(textureCoords[5], vertical), flipCoordinate(textureCoords[6], horizontal), flipCoordinate(textureCoords[7], vertical)};
      } else {
         // Shrinks the quad instead of the texture: x is divided by ratioHeight and y by
         // ratioWidth, which keeps it centred.
         cube = new float[]{cube[0] / ratioHeight, cube[1] / ratioWidth, cube[2] / ratioHeight, cube[3] / ratioWidth, cube[4] / ratioHeight, cube[5] / ratioWidth, cube[6] / ratioHeight, cube[7] / ratioWidth};
      }

      ((Buffer) this.vertexBuffer).clear();
      ((Buffer) this.vertexBuffer.put(cube)).position(0);
      ((Buffer) this.textureBuffer).clear();
      ((Buffer) this.textureBuffer.put(textureCoords)).position(0);
   }

   /**
    * Maps exactly 0 to 1 and every other value to 0.
    */
   private static float flip(float coordinate) {
      return coordinate == 0.0F ? 1.0F : 0.0F;
   }

   /**
    * Moves a 0 coordinate up to distance and any other value down to 1 - distance. With distance
    * 0.25, 0 becomes 0.25 and 1 becomes 0.75.
    */
   public static float flipCoordinate(float coordinate, float distance) {
      return coordinate == 0.0F ? distance : 1.0F - distance;
   }

   /**
    * Generates a new texture name, releases any previous SurfaceTexture, and creates one bound to
    * the new name. It then registers a frame listener carrying the given size. This needs a
    * current GL context on the calling thread for glGenTextures. Output size and vertices are
    * recomputed only when the width differs, so a change in height alone keeps the old output
    * height.
    */
   public final SurfaceTexture setUpSurfaceTexture(int width, int height) {
      int[] textures = new int[1];
      GLES20.glGenTextures(1, textures, 0);
      if (this.surfaceTexture != null) {
         this.surfaceTexture.release();
         this.surfaceTexture = null;
      }

      this.surfaceTexture = new SurfaceTexture(textures[0]);

      try {
         if (this.outputWidth != width) {
            this.outputWidth = width;
            this.outputHeight = height;
            this.calculateVertices();
         }
      } catch (java.lang.Exception e) {
         Log.e(TAG, "setUpSurfaceTexture error", e);
      }

      try {
         this.surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(this, width, height));
      } catch (Throwable t) {
         Log.e(TAG, "setUpSurfaceTexture error", t);
      }

      return this.surfaceTexture;
   }

   /**
    * Stores a new read rectangle and resets readX/readY to -1 so the next drawFrame places it
    * around center. The buffer is reallocated only when the byte count changes. Example: 100x50
    * needs 20000 bytes, and a later 50x100 call reuses the same buffer. It holds the
    * frameListeners lock so a readback cannot see a half-updated rectangle.
    */
   public final void prepareReadBuffer(Point center, int width, int height) {
      synchronized(this.frameListeners) {
         this.readCenter = center;
         this.readWidth = width;
         this.readHeight = height;
         this.readX = -1;
         this.readY = -1;
         int size = height * width * 4;
         if (this.pixelBuffer != null && this.pixelBuffer.capacity() != size) {
            this.pixelBuffer = null;
         }

         if (this.pixelBuffer == null) {
            this.pixelBuffer = ByteBuffer.allocateDirect(size);
         }

      }
   }

   /**
    * Queues under the runOnDraw lock; the runnable runs on the GL thread during the next
    * onDrawFrame.
    */
   public final void runOnDrawQueue(Runnable runnable) {
      synchronized(this.runOnDraw) {
         this.runOnDraw.add(runnable);
      }
   }

   /**
    * Copies the placed rectangle from the current framebuffer into pixelBuffer and stamps
    * lastReadTime. It needs pixelBuffer allocated and readX/readY placed beforehand. The rewind
    * leaves the buffer at position 0 for consumers.
    */
   public final void readPixels(GL10 gl) {
      synchronized(this.frameListeners) {
         this.lastReadTime = System.currentTimeMillis();
         ((Buffer) this.pixelBuffer).clear();
         gl.glReadPixels(this.readX, this.readY, this.readWidth, this.readHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixelBuffer);
         ((Buffer) this.pixelBuffer).rewind();
      }
   }

   /**
    * Returns at once when no frame listener is registered. Otherwise it toggles flipped for 90 and
    * 270 rotations, rebuilds the vertices and draws through the filter. It then either places the
    * read rectangle or reads pixels. Finally it toggles flipped back and rebuilds again, so the
    * OES pass in onDrawFrame uses the original orientation.
    */
   public final void drawFrame(GL10 gl) {
      if (this.frameListeners.size() > 0) {
         Rotation currentRotation = this.rotation;
         if (currentRotation == Rotation.ROTATION_270 || currentRotation == Rotation.ROTATION_90) {
            this.flipped = this.flipped ^ true;
         }

         this.calculateVertices();
         this.filter.draw(this.textureId, this.vertexBuffer, this.textureBuffer);
         // A frame that places the rectangle reads nothing, so pixels arrive from the following
         // frame on.
         if (this.readX == -1 && this.readY == -1) {
            // Place the read-back rectangle around readCenter, kept inside the surface
            if (this.readWidth > 0 && this.readHeight > 0) {
               // Example: surface 1080x1920 with center (540,960) and size 200x100 gives readX 440
               // and readY 910. With center (1050,960) the right edge 1150 exceeds 1080, so readX
               // becomes 1080 - 200 = 880.
               this.readX = Math.max(this.readCenter.x - this.readWidth / 2, 0);
               this.readY = Math.max(this.readCenter.y - this.readHeight / 2, 0);
               if (this.readCenter.x + this.readWidth / 2 > this.imageWidth) {
                  this.readX = this.imageWidth - this.readWidth;
               }

               if (this.readCenter.y + this.readHeight / 2 > this.imageHeight) {
                  this.readY = this.imageHeight - this.readHeight;
               }
            }
         } else {
            synchronized(this.waitForReadback) {
               // The true branch reads only when an updater exists and is not updating, then wakes
               // threads waiting on frameListeners. The false branch reads and passes the pixels
               // on through updateFps.
               if (this.waitForReadback) {
                  RgbClientsUpdater updater = this.rgbClientsUpdater;
                  if (updater != null && !updater.updating) {
                     synchronized(this.frameListeners) {
                        // Java monitors are reentrant, so readPixels taking the frameListeners
                        // lock again does not block here.
                        this.readPixels(gl);
                        this.frameListeners.notifyAll();
                     }
                  }
               } else {
                  synchronized(this.frameListeners) {
                     this.readPixels(gl);
                     this.updateFps();
                  }
               }
            }
         }

         currentRotation = this.rotation;
         if (currentRotation == Rotation.ROTATION_270 || currentRotation == Rotation.ROTATION_90) {
            this.flipped = this.flipped ^ true;
         }

         this.calculateVertices();
      }
   }

   /**
    * Counts this frame, and once at least 1000 ms have passed since the window opened, stores the
    * count as fps, resets it and posts every fps callback. For example, 30 calls within 1005 ms
    * set fps to 30. Then, if pixelBuffer exists, the buffer goes to each listener's activity
    * through ScannerCameraFragment.processFrame. An exception from one listener is printed, and
    * the loop moves on to the next.
    */
   public final void updateFps() {
      ++this.fpsFrameCount;
      long now = System.currentTimeMillis();
      // lastFpsTime 0 means no window has started; the first call opens one at the current time.
      if (this.lastFpsTime == 0L) {
         this.lastFpsTime = System.currentTimeMillis();
      }

      if (now - this.lastFpsTime >= 1000L && this.fpsFrameCount > 0) {
         this.fps = this.fpsFrameCount;
         this.lastFpsTime = now;
         this.fpsFrameCount = 0;
         synchronized(this.fpsCallbacks) {
            Iterator callbacks = this.fpsCallbacks.iterator();

            while(true) {
               if (!callbacks.hasNext()) {
                  break;
               }

               Runnable callback = (Runnable)callbacks.next();
               (new Handler(this.context.getMainLooper())).post(callback);
            }
         }
      }

      if (this.pixelBuffer != null) {
         synchronized(this.frameListeners) {
            Iterator listeners = this.frameListeners.iterator();

            while(true) {
               if (!listeners.hasNext()) {
                  break;
               }

               ActivityCallback listener = (ActivityCallback)listeners.next();

               try {
                  // Every listener gets the same buffer object, which the next readback
                  // overwrites.
                  ByteBuffer buffer = this.pixelBuffer;
                  ScannerCameraFragment.processFrame(((ActivityListener)listener).activity, buffer);
               } catch (java.lang.Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }

   }

   /**
    * Clears, then drains queued runnables until the queue is empty, so a runnable that queues
    * another on this thread has it run in the same pass. drawFrame reads pixels after the filter
    * pass but before updateTexImage and the OES pass. Any exception is logged without its stack
    * trace, and the rest of that frame is skipped.
    */
   @Override
   public final void onDrawFrame(GL10 gl) {
      GLES20.glClear(16640);

      try {
         synchronized(this.runOnDraw) {
            while(true) {
               if (this.runOnDraw.isEmpty()) {
                  break;
               }

               Runnable runnable = (Runnable)this.runOnDraw.poll();
               runnable.run();
            }
         }

         this.drawFrame(gl);
         if (this.surfaceTexture != null) {
            this.surfaceTexture.updateTexImage();
         }

         this.oesProgram.draw(this.textureId, this.vertexBuffer, this.textureBuffer);
      } catch (java.lang.Exception e) {
         Log.e(TAG, "onDrawFrame() error");
      }
   }

   @Override
   public final void onSurfaceChanged(GL10 gl, int width, int height) {
      // Uses the surface size as the image size for read placement and vertex ratios;
      // outputWidth/outputHeight keep the values from setUpSurfaceTexture.
      this.imageWidth = width;
      this.imageHeight = height;
      // Recentres the read rectangle at the surface centre with its current size, e.g. (540,960)
      // for 1080x1920. While that size is zero, drawFrame never places the rectangle and no pixels
      // are read.
      this.prepareReadBuffer(new Point(this.imageWidth / 2, this.imageHeight / 2), this.readWidth, this.readHeight);
      GLES20.glViewport(0, 0, width, height);
      GLES20.glUseProgram(this.filter.program);
      this.calculateVertices();
   }

   @Override
   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
      // Depth testing is turned off for the flat full-screen quads.
      GLES20.glDisable(GL10.GL_DEPTH_TEST);
      GPUImageFilter program = this.oesProgram;
      program.initialize();
      program.initialized = true;
      program = this.filter;
      program.initialize();
      program.initialized = true;
      // Only the filter is told of an output size change; the OES program just gets initialized.
      program.onOutputSizeChanged();
   }
}
