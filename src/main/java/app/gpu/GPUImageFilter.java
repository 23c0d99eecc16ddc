/*
 * Compiles and links a shader program from a fixed pass-through vertex shader and a
 * caller-supplied fragment shader, then draws a textured quad with it. initialize must run on a
 * thread with a current GL context before draw does any drawing; until then, draw only drains
 * runOnDraw. Subclasses override initialize to look up extra uniforms and onOutputSizeChanged to
 * queue uniform updates. draw runs those updates right after glUseProgram, so they apply to this
 * program.
 */
package app.gpu;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GPUImageFilter {
    public int positionLocation;
    /**
     * The linked program id, or 0 when any compile or link step failed.
     */
    public int program;
    public int texCoordLocation;
    public int textureLocation;
    /**
     * Gates the attribute and draw calls in draw. It is set true even when building the program
     * failed.
     */
    public boolean initialized = false;
    /**
     * Pending Runnables for the GL thread, guarded by locking on the list itself.
     */
    public final LinkedList runOnDraw = new LinkedList();
    public final String vertexShader;
    public final String fragmentShader;

    public GPUImageFilter(String fragmentShader) {
        // Passes position through unchanged and forwards the xy of inputTextureCoordinate to the
        // fragment shader.
        this.vertexShader = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
        this.fragmentShader = fragmentShader;
    }

    public void initialize() {
        int[] fragmentStatus = new int[1];
        int[] vertexStatus = new int[1];
        int vertexShaderId = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int programId = 0;
        GLES20.glShaderSource(vertexShaderId, this.vertexShader);
        GLES20.glCompileShader(vertexShaderId);
        GLES20.glGetShaderiv(vertexShaderId, GLES20.GL_COMPILE_STATUS, vertexStatus, 0);
        if (vertexStatus[0] == 0) {
            StringBuilder sb = new StringBuilder("Compilation\n");
            sb.append(GLES20.glGetShaderInfoLog(vertexShaderId));
            Log.d("Load Shader Failed", sb.toString());
            // A failed compile turns the id into 0, which the next check treats as failure.
            vertexShaderId = 0;
        }
        if (vertexShaderId == 0) {
            Log.d("Load Program", "Vertex Shader Failed");
        } else {
            String fragmentSource = this.fragmentShader;
            int fragmentShaderId = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            GLES20.glShaderSource(fragmentShaderId, fragmentSource);
            GLES20.glCompileShader(fragmentShaderId);
            GLES20.glGetShaderiv(fragmentShaderId, GLES20.GL_COMPILE_STATUS, fragmentStatus, 0);
            if (fragmentStatus[0] == 0) {
                StringBuilder sb2 = new StringBuilder("Compilation\n");
                sb2.append(GLES20.glGetShaderInfoLog(fragmentShaderId));
                Log.d("Load Shader Failed", sb2.toString());
                fragmentShaderId = 0;
            }
            if (fragmentShaderId == 0) {
                Log.d("Load Program", "Fragment Shader Failed");
            } else {
                int linkedProgram = GLES20.glCreateProgram();
                GLES20.glAttachShader(linkedProgram, vertexShaderId);
                GLES20.glAttachShader(linkedProgram, fragmentShaderId);
                GLES20.glLinkProgram(linkedProgram);
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(linkedProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
                // On link failure programId stays 0, so program becomes 0 below.
                if (linkStatus[0] <= 0) {
                    Log.d("Load Program", "Linking Failed");
                } else {
                    // Shaders are deleted only after a successful link, and the linked program
                    // stays usable once they are gone.
                    GLES20.glDeleteShader(vertexShaderId);
                    GLES20.glDeleteShader(fragmentShaderId);
                    programId = linkedProgram;
                }
            }
        }
        this.program = programId;
        // Locations are looked up even when program is 0, and in that case GL returns -1 for them.
        this.positionLocation = GLES20.glGetAttribLocation(programId, "position");
        this.textureLocation = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.initialized = true;
    }

    public void onOutputSizeChanged() {
    }

    /**
     * cubeBuffer and textureBuffer each need at least 8 floats: four 2D vertices for the triangle
     * strip below, with one texture coordinate pair per vertex.
     */
    public final void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(this.program);
        // The queue drains even before initialize has run, so queued work is not lost. Other
        // threads add to it under the same lock.
        synchronized (this.runOnDraw) {
            while (!this.runOnDraw.isEmpty()) {
                ((Runnable) this.runOnDraw.removeFirst()).run();
            }
        }
        if (!this.initialized) {
            return;
        }
        // glVertexAttribPointer reads from the buffer's current position, hence the rewind. Each
        // vertex is 2 floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, (Buffer) cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, (Buffer) textureBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        // textureId -1 means nothing is bound. Otherwise the sampler uses unit 0.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(this.textureLocation, 0);
        }
        // Four vertices drawn as a triangle strip make two triangles that cover one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attributes are disabled afterwards so the next draw does not start with them still
        // enabled.
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }
}
