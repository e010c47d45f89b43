package com.solletro.whb;

import android.app.Application;
import android.content.Context;

import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;

public class MainApplication extends Application {

    /**
     * Only delegates to the superclass; the base context passes through unchanged.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Picasso gets a plain executor: on its own one, Picasso 2.5.2 resizes the pool on each
     * connection change and throws when the count grows, which kills its dispatcher.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Picasso.setSingletonInstance(new Picasso.Builder(this).executor(Executors.newFixedThreadPool(3)).build());
    }

}
