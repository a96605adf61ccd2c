package com.google.android.gms.ads;

/** Stand-in for the ads SDK's listener; the stand-in ads never call it. */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
