// Stand-in for Google Mobile Ads' listener (see AdView): never called, as no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
