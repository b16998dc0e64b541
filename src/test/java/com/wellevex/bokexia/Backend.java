package com.wellevex.bokexia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.wellevex.bokexia.ui.activity.sys.LoginActivity;
import com.wellevex.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in, started once per test run, and the app's way of logging in. */
final class Backend {
    static final BackendServer SERVER = BackendServer.start(port());

    /** The port of the server that Constants points the app at (the "wellevex.server" setting). */
    static int port() {
        return java.net.URI.create(System.getProperty("wellevex.server", "http://localhost:8866/")).getPort();
    }

    /** Runs the main looper until the condition holds: the app's replies come from Volley's threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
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
}
