// Stand-in for the ads SDK (com.google.android.gms.ads), which no registry here serves (see README).
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads SDK's full-screen ad: it never loads, so it is never shown. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
