package com.solletro.whb;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the stub server behind the proxy setting, the permissions a
 * phone grants at install, the loopers, and the hand-over from Splashscreen to MainActivity.
 */
public class AppHost {

    public static StubServer server;

    /** The partner apps of the stub data: all installed, the app grants PLUS. */
    public static final String[] PARTNER_APPS = {"com.example.quotebox", "com.example.ringtones", "com.example.stickers"};

    /** Starts the stub server once per JVM and points every http request at it. */
    public static StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Installs packages on the device, as the user would from the store. */
    public static void install(String... packages) {
        for (String name : packages) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Lets the main looper run for the given time, in steps, while real threads work. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(250);
        }
    }

    /** Starts Splashscreen as the launcher does and returns its controller. */
    public static ActivityController<Splashscreen> startSplash() throws IOException {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        return Robolectric.buildActivity(Splashscreen.class).setup();
    }

    /** Waits for the Intent with which Splashscreen starts MainActivity. */
    public static Intent mainIntent() {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor("MainActivity to be started", 60000, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return next[0];
    }

    /** Starts the app from Splashscreen and follows its Intent to MainActivity. */
    public static MainActivity start() throws IOException {
        startSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        idle(1500);
        return main;
    }

    /** Draws the window's decor view into a PNG. */
    public static File screenshot(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
