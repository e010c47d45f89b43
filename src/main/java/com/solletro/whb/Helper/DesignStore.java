/*
 * Maps a short font key to a Typeface loaded from the app's assets. Any unknown key falls back to
 * the Roboto Light file, the same as "roboto". Nothing is cached, so each call loads the asset
 * again.
 */
package com.solletro.whb.Helper;

import android.content.Context;
import android.graphics.Typeface;

public class DesignStore {

    public static Typeface getTypeFaces(Context c, String font){
        switch (font){
            case "roboto":
                return Typeface.createFromAsset(c.getAssets(), "Roboto-Light.ttf");
            case "geosans":
                return Typeface.createFromAsset(c.getAssets(), "GeosansLight.ttf");
            case "cookie":
                return Typeface.createFromAsset(c.getAssets(), "Cookie-Regular.ttf");
            case "londrina":
                return Typeface.createFromAsset(c.getAssets(), "LondrinaSolid-Regular.otf");
            default:
                return Typeface.createFromAsset(c.getAssets(), "Roboto-Light.ttf");
        }
    }
}
