/*
 * Bridges Java callers to the native analyzer library, which is loaded once when the class
 * initializes. Public wrappers forward frame buffers, detection parameters and release requests to
 * private native methods. Most wrappers catch any Throwable and log it, but analyzeImage and
 * analyzeProcessedImage let native errors reach the caller. readCoreLog pulls the native log and
 * reshapes it into text lines.
 */
package com.brilanex.analyzer;

import com.brilanex.app_sdk.loggers.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class JniConnector {
	public static JniConnector instance;

	static {
		// A load failure is only logged, so the class still initializes and each later native call
		// throws UnsatisfiedLinkError. checkJniLink turns that into an Exception, and
		// isLibraryAvailable turns it into false.
		try {
			System.loadLibrary("BrilanexAnalyzer");
		} catch(java.lang.UnsatisfiedLinkError e) {
			Log.e("JniConnector", "Native code library failed to load.\n" + e);
		}
	}

    /**
     * The instance is created on the first call, and the same object is returned afterward.
     */
    public static JniConnector getInstance() {
		if (instance==null) {
			instance = new JniConnector();
		}
		return instance;
	}

	private native void destroy();
	private native boolean isAvailable();

	public native String getCompilationType();
	private native void analyzeBuffer(ByteBuffer frameBuffer, ByteBuffer resultBuffer, int[] results, int frameWidth, int frameHeight, boolean allowDistortions);
	private native void setDetectParams(float[] params, int size);
	private native void analyzeProcessedBuffer(ByteBuffer frameBuffer, ByteBuffer resultBuffer, int[] results, int frameWidth, int frameHeight);

	private native int getCoreLogBufferSize(ByteBuffer coreLogBuffer);
	private native byte[] getCoreLogBuffer();


	public final void checkJniLink() throws Exception {
		try {
			isAvailable();
			Log.d("JniConnector", "JniLink OK, CompilationType:" + getInstance().getCompilationType());
		}
		catch (Throwable t) {
			Log.e("JniConnector", "isJniLinkOK JNI error", t);
			throw new Exception(t);
		}
	}

	public final void analyzeImage(ByteBuffer frameBuffer, ByteBuffer resultBuffer, int[] results, int frameWidth, int frameHeight) {
		analyzeBuffer(frameBuffer, resultBuffer, results, frameWidth, frameHeight, false);
	}

	public final void configureDetect(float[] params, int size) {
		try {
			setDetectParams(params, size);
		}
		catch (Throwable t) {
			Log.e("JniConnector", "setDetectParams JNI error", t);
		}
	}

	public final void release() {
		try {
			destroy();
		}
		catch (Throwable t) {
			Log.e("JniConnector", "destroy JNI error", t);
		}
	}

	public final void analyzeProcessedImage(ByteBuffer frameBuffer, ByteBuffer resultBuffer, int[] results, int frameWidth, int frameHeight) {
		analyzeProcessedBuffer(frameBuffer, resultBuffer, results, frameWidth, frameHeight);
	}

	public final String readCoreLog() {
		String res = "";

		try {
			int coreLogSize = getCoreLogBufferSize(null);
			// The log is stored as square block: lines of sqrt(size) bytes each
			int singleLineLen = (int)Math.sqrt(coreLogSize);
			StringBuilder resLog = new StringBuilder(coreLogSize);
			byte[] buffer = getCoreLogBuffer();
			int off = 0;
			// Example: a size of 4096 gives 64-byte lines, so the loop runs 64 times. For a size
			// of 10 the line is 3 bytes and the fourth slice covers bytes 9 to 11; copyOfRange
			// pads with zero bytes past the array's end. A size of 0 skips the loop and returns an
			// empty string.
			while (off<coreLogSize) {

				byte[] line = Arrays.copyOfRange(buffer, off, off + singleLineLen);
				// trim strips leading and trailing characters at or below space, including zero
				// padding, so blank slots are dropped.
				String lineStr = new String(line).trim();
				if(lineStr.length()>0) {
					lineStr += "\n";
					resLog.append(lineStr);
				}

				off += line.length;
			}

			res = resLog.toString();
		}
		catch (Throwable t) {
			Log.e("JniConnector", "getCoreLog JNI error", t);
		}

		return res;
	}

	public final boolean isLibraryAvailable() {
		boolean res = false;
		try {
			res = isAvailable();
		}
		catch (Throwable t) {
			Log.e("JniConnector", "analyzeBuffer JNI error", t);
		}
		return res;
	}
}
