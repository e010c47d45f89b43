/*
 * Holds permission name strings: one app-specific C2D_MESSAGE and the system CLEAR_APP_CACHE.
 */
package com.solletro.whb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solletro.whb.permission.C2D_MESSAGE";

        public static final String CLEAR_APP_CACHE = "android.permission.CLEAR_APP_CACHE";
    }

}
