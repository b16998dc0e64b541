package com.wellevex.bokexia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellevex.bokexia.api.NA_RegeditCarApi;
import com.wellevex.bokexia.ui.activity.sys.LoginActivity;
import com.wellevex.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test helper: the backend stand-in, started once per test run, and the app's way of logging in. */
final class Backend {
    /**
     * Started when the class loads, so once per JVM. Its state is shared by all tests.
     */
    static final BackendServer SERVER = BackendServer.start(port());

    /** The port of the server that Constants points the app at (the "wellevex.server" setting). */
    static int port() {
        // The default port is 8866. URI.getPort gives -1 if the property names no port.
        return java.net.URI.create(System.getProperty("wellevex.server", "http://localhost:8866/")).getPort();
    }

    /** Runs the main looper until the condition holds: the app's replies come from Volley's threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
            // Idling runs the replies posted to the main looper, and the sleep lets Volley's
            // threads progress. The deadline is 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Asks for an SMS code on the login screen, enters it (or a wrong one) and submits. */
    static LoginActivity login(String mobile, boolean rightCode) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edvmobile)).setText(mobile);
        login.findViewById(R.id.getVerityNo).performClick();
        await(() -> SERVER.smsCode(mobile) != null);
        String code = SERVER.smsCode(mobile);
        ((EditText) login.findViewById(R.id.edvVerify)).setText(rightCode ? code : String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    /** Logs in and forgets the screens that the login opened. */
    static void loggedIn(String mobile) {
        await(login(mobile, true)::isFinishing);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Registers a plate for the logged-in user through the app's own api and waits until it is registered. */
    static void registerCar(String carno) {
        boolean[] added = new boolean[1];
        // Only what 3 counts as registered. Any other reply leaves the flag false until await
        // times out.
        new NA_RegeditCarApi(new Handler(Looper.getMainLooper(), msg -> added[0] = msg.what == 3), RuntimeEnvironment.getApplication())
                .regeditCar(carno, "", "", "");
        await(() -> added[0]);
    }

    /** Puts a QR code of the text (UTF-8) before the scanner: the preview image that "wellevex.qr.preview" names. */
    static void showToScanner(String text) throws WriterException, IOException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set modules are black and the rest white, on 300 by 300 pixels.
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File preview = File.createTempFile("preview", ".png");
        ImageIO.write(image, "png", preview);
        System.setProperty("wellevex.qr.preview", preview.getPath());
    }

    /** Clicks an item of the action sheet that is showing. */
    static void clickSheetItem(int which) {
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content);
        int n = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            // Counts only TextView children, so which indexes the text items. An index out of
            // range clicks nothing.
            if (items.getChildAt(i) instanceof TextView && n++ == which) {
                items.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** Waits for the next screen that the app starts (the last one started, as Robolectric keeps them). */
    static Intent started() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
