/*
 * Decodes barcodes from camera frames on a background thread using the Google Play services vision
 * detector, through a lazily created singleton. analyze copies each frame under mLock into a
 * reused direct buffer and wakes AnalyzerThread; it drops frames while a decode is running. The
 * thread turns the copy into an ARGB_8888 bitmap, runs the detector and stores the first barcode's
 * display value, which callers poll once through fetchLastResult. setDetectionType must be called
 * first, because it builds the detector and starts the thread, and analyze dereferences mDetector.
 */
package com.brilanex.app_sdk.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.brilanex.app_sdk.data.GlobalData;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BarcodeAnalyzer {

    public static final String TAG = "BarcodeAnalyzer";

    /**
     * The flags are passed to setBarcodeFormats, and All passes 0. None (-1) is the initial type,
     * so calling setDetectionType(None) on a fresh instance returns early and builds no detector.
     */
    public enum DetectionType {
        None(-1),
        BarcodeOnly(Barcode.CODE_128 | Barcode.CODE_39 | Barcode.CODE_93 | Barcode.CODABAR | Barcode.EAN_13
                | Barcode.EAN_8 | Barcode.ITF | Barcode.UPC_A | Barcode.UPC_E),
        QRCodeOnly(Barcode.QR_CODE | Barcode.DATA_MATRIX | Barcode.PDF417 | Barcode.AZTEC),
        All(0);

        final int flags;

        DetectionType(int flags) {
            this.flags = flags;
        }
    }

    private Detector<?> mDetector;

    private DetectionType mDetectionType = DetectionType.None;

    private String mLastResult;

    private ByteBuffer mBuffer;

    private int mWidth, mHeight;

    /**
     * Guarded by mLock. It is true while the thread decodes, and analyze returns early during that
     * time.
     */
    private boolean mIsProcessing = false;

    private final Object mLock = new Object();

    private AnalyzerThread mThread;

    /**
     * Value format of the most recent barcode found. Neither fetchLastResult nor reset clears it.
     */
    public int lastFormat;

    @SuppressLint("StaticFieldLeak")
    private static BarcodeAnalyzer sharedInstance;


    /**
     * The buffer must hold width × height × 4 RGBA bytes; for example, a 640×480 frame needs
     * 1,228,800 bytes. It is rewound because the earlier put left its position at the end. A
     * buffer that is too small makes copyPixelsFromBuffer throw, and the thread's Throwable
     * handler catches that.
     */
    private Bitmap getBitmap(Buffer vBuff, final int w, final int h) {
        vBuff.rewind();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(vBuff);
        return bitmap;
    }

    public static BarcodeAnalyzer getInstance() {
        if (sharedInstance == null)
            sharedInstance = new BarcodeAnalyzer();

        return sharedInstance;
    }

    /**
     * Builds the detector, then reset restarts the analyzer thread and clears any stale result.
     */
    private void init(DetectionType vDetectionType) {
        mDetectionType = vDetectionType;
        mDetector = new BarcodeDetector.Builder(GlobalData.getInstance().getContext())
                .setBarcodeFormats(mDetectionType.flags)
                .build();
        reset();
    }

    /**
     * Clearing the flag and interrupting wakes the old thread out of wait. The catch block there
     * then stops its loop before the replacement thread starts.
     */
    private void initThread() {
        if (mThread != null) {
            mThread.mShouldRun = false;
            mThread.interrupt();
            mThread = null;
        }

        mThread = new AnalyzerThread();
        mThread.start();
    }

    private synchronized void setLastResult(String sLastResult) {
        mLastResult = sLastResult;
    }

    /**
     * A frame is dropped when a decode is in progress or the detector is not yet operational. No
     * copy is made and the thread is not woken.
     */
    public void analyze(ByteBuffer vBuffer, int vWidth, int vHeight) {
        synchronized (mLock) {
            if (mIsProcessing)
                return;

            if (!mDetector.isOperational())
                return;

            // Reallocate the frame copy when the size or capacity changes
            if (vWidth != mWidth || vHeight != mHeight) {
                mBuffer = null;
            } else if ((mBuffer != null) && (mBuffer.capacity() != vBuffer.capacity())) {
                mBuffer = null;
            }

            if (mBuffer == null) {
                mWidth = vWidth;
                mHeight = vHeight;
                mBuffer = ByteBuffer.allocateDirect(vBuffer.capacity());
            }
            else {
                ((Buffer) mBuffer).clear();
                ((Buffer) vBuffer).rewind();
            }

            mBuffer.put(vBuffer);
            // The thread sets mIsProcessing before releasing mLock. So once it is decoding, later
            // calls return early and mBuffer is not overwritten mid-decode.
            mLock.notifyAll();
        }
    }

    /**
     * Each result is handed out once. The field is cleared on read, so repeated calls return null
     * until the thread finds a new barcode.
     */
    public synchronized String fetchLastResult() {
        String res;
        if (mLastResult != null) {
            res = mLastResult;
            mLastResult = null;
        }
        else
            res = null;
        return res;
    }

    /**
     * Shares the instance monitor with setLastResult and fetchLastResult, so clearing the result
     * cannot interleave with a store.
     */
    public synchronized void reset () {
        initThread();
        mLastResult = null;
    }

    /**
     * An unchanged type is a no-op. Otherwise the old detector is released only after init has
     * built its replacement and restarted the thread.
     */
    public void setDetectionType(DetectionType vDetectionType) {
        if (vDetectionType == mDetectionType)
            return;

        Detector<?> oldDetector = mDetector;
        init(vDetectionType);

        if (oldDetector != null)
            oldDetector.release();
    }

    public class AnalyzerThread extends Thread {

        boolean mShouldRun = true;

        private AnalyzerThread() {
        }

        @Override
        public void run() {

            while (mShouldRun) {
                synchronized (mLock) {
                    try {
                       // The flag is cleared before waiting so analyze can deliver the next frame.
                       // It is set again on waking, while mLock is still held.
                       mIsProcessing = false;
                        mLock.wait();
                        mIsProcessing = true;
                    }
                    catch (Exception e){
                        mIsProcessing = false;
                        mShouldRun = false;
                    }
                }


                // After an interrupt the loop skips decoding and exits, because mShouldRun was
                // cleared in the catch.
                if (mShouldRun) {
                    Bitmap thisBitmap = null;
                    try {

                        thisBitmap = getBitmap(mBuffer, mWidth, mHeight);

                        Frame frame = new Frame.Builder().setBitmap(thisBitmap).build();
                        SparseArray<?> barcodes = mDetector.detect(frame);

                        // Only the first detected barcode is kept; any others in the frame are
                        // ignored.
                        if (barcodes != null && barcodes.size() > 0) {
                            Object o = barcodes.valueAt(0);
                            if (o instanceof Barcode) {
                                Barcode currentBarcode = (Barcode) o;
                                setLastResult(currentBarcode.displayValue);
                                lastFormat = currentBarcode.valueFormat;
                            }
                        }


                        // The bitmap is recycled on every pass, on success here and on failure in
                        // the catch, so frame-sized bitmaps do not pile up between frames.
                        thisBitmap.recycle();
                    } catch (Throwable e) {
                        Log.e(TAG, "Exception thrown from receiver.", e);
                        if (thisBitmap != null && !thisBitmap.isRecycled()) {
                            thisBitmap.recycle();
                        }
                    }
                }
            }
        }
    }
}
