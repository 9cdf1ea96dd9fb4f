package com.renvetro.everiosync4moverio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.CameraStandIn;

/**
 * Shared by the tests: waiting on the paused main looper, the camera stand-in, and the host's part
 * of binding MainService.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the stand-in on a free loopback port with the samples of stubs/sample. */
    public static CameraStandIn startCamera(long maxTransferSize) throws Exception {
        File sample = new File("stubs/sample");
        CameraStandIn camera = new CameraStandIn(0, new File(sample, "frames"),
                new File(sample, "audio.pcm"), new File(sample, "media"), maxTransferSize);
        camera.start();
        return camera;
    }

    /** Points the Direct address setting at the stand-in. */
    public static void pointDirectAt(CameraStandIn camera) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.KEY_PREF_ADDR_DIRECT), "127.0.0.1:" + camera.getPort())
                .commit();
    }

    /** Creates the real MainService and hands its binder to every bindService call, as the host does. */
    public static MainService bindMainService() {
        Context context = RuntimeEnvironment.getApplication();
        MainService service = Robolectric.setupService(MainService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MainService.class), service.onBind(null));
        return service;
    }

    /** Binds MainService and connects it to the stand-in in Direct mode, as Starting does; returns it at state 9. */
    public static MainService connect(CameraStandIn camera) {
        pointDirectAt(camera);
        MainService service = bindMainService();
        CamState.getStateInstance().setDirectMonitor();
        service.getCamera().connect();
        waitFor(() -> service.getState() == 9, 5000);
        return service;
    }

    /** Posts a body to one of the stand-in's paths, as another client would, and returns the reply. */
    public static String post(CameraStandIn camera, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + camera.getPort() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
