package com.solletro.whb;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * MainApplication as Robolectric starts it for each test (it picks this class by its name). A
 * phone starts each process without a Picasso singleton; in a test JVM the last test's one is still
 * set, so it is cleared before the app sets its own.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
