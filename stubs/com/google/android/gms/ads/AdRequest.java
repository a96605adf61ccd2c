// Stand-in for the ads SDK (com.google.android.gms.ads), which no registry here serves (see README).
package com.google.android.gms.ads;

/** Stand-in for the ads SDK's request. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
