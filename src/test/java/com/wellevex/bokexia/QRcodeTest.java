package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellevex.bokexia.ui.activity.qrcode.DefaulQRResultActivity;
import com.wellevex.bokexia.ui.activity.qrcode.QRcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class QRcodeTest {

    @Test
    public void aScannedPlainTextIsShownAsItIs() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("B2-017", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File preview = File.createTempFile("preview", ".png");
        ImageIO.write(image, "png", preview);
        System.setProperty("wellevex.qr.preview", preview.getPath());
        try {
            Robolectric.buildActivity(QRcodeActivity.class).setup();
            Intent[] next = new Intent[1];
            Backend.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(DefaulQRResultActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals("B2-017", next[0].getStringExtra("result"));
        } finally {
            System.clearProperty("wellevex.qr.preview");
        }
    }
}
