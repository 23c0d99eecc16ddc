package com.brilanex.app_sdk.utils;

import static org.junit.Assert.assertEquals;

import com.brilanex.app_sdk.data.GlobalData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeAnalyzerTest {
    @Test
    public void decodesQrCodeInFrame() throws Exception {
        GlobalData.create(RuntimeEnvironment.getApplication());
        BitMatrix code = new QRCodeWriter().encode("https://example.com/scan", BarcodeFormat.QR_CODE, 240, 240);
        ByteBuffer frame = ByteBuffer.allocateDirect(240 * 240 * 4);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                byte v = code.get(x, y) ? 0 : (byte) 255;
                frame.put(v).put(v).put(v).put((byte) 255);
            }
        }
        BarcodeAnalyzer analyzer = BarcodeAnalyzer.getInstance();
        analyzer.setDetectionType(BarcodeAnalyzer.DetectionType.QRCodeOnly);
        String found = null;
        // frames are dropped while the analyzer thread is busy, as from the camera
        for (long end = System.currentTimeMillis() + 5000; found == null && System.currentTimeMillis() < end; ) {
            analyzer.analyze(frame, 240, 240);
            Thread.sleep(50);
            found = analyzer.fetchLastResult();
        }
        assertEquals("https://example.com/scan", found);
        assertEquals(256, analyzer.lastFormat);
    }
}
