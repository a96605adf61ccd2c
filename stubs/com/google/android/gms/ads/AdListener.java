// Stand-in for the ads SDK (com.google.android.gms.ads), which no registry here serves (see README).
package com.google.android.gms.ads;

/** Stand-in for the ads SDK's listener; the stand-in ads never call it. */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
