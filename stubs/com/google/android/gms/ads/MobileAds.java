// Stand-in for the ads SDK (com.google.android.gms.ads), which no registry here serves (see README).
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads SDK's entry point. */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
