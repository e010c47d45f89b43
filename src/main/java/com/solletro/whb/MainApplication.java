package com.solletro.whb;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    /**
     * Only delegates to the superclass; the base context passes through unchanged.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}
