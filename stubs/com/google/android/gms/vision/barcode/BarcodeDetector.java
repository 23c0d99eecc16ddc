// Stand-in for Google Play services Vision (not served by the registry): barcode detection handed on to ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services Vision's BarcodeDetector (not served by the registries). It
 * hands each frame to ZXing, which decodes it for real: the formats chosen with
 * setBarcodeFormats (0 for all) are tried, and the code found comes back at key 0.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private static final int[] FLAGS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR,
            Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A,
            Barcode.UPC_E, Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> possible = new ArrayList<>();
        for (int i = 0; i < FLAGS.length; i++) {
            if (formats == 0 || (formats & FLAGS[i]) != 0) {
                possible.add(FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) {
            return found;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            int flag = 0;
            for (int i = 0; i < FORMATS.length; i++) {
                if (FORMATS[i] == result.getBarcodeFormat()) {
                    flag = FLAGS[i];
                }
            }
            // One decode finds at most one code, put at key 0; the Play services detector returns
            // every barcode it finds in the frame.
            found.put(0, new Barcode(result.getText(), flag));
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        return found;
    }

    public static class Builder {
        private int formats;

        /**
         * The context goes unused in this stub, unlike Play services.
         */
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
