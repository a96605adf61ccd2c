/*
 * Holds one shared interstitial ad, banner loading and the rule for when an interstitial may be
 * shown. The setup in initAds and the request in loadBanner sit inside switched-off blocks, so as
 * shown no interstitial is created here and banners get no request. Once an interstitial exists,
 * closing it starts loading the next one. showInterstitialIfDue paces showing with a counter kept
 * in SharedPreferences.
 */
package app.ads;

import android.content.SharedPreferences;
import android.view.View;

import app.compress.CompressUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    /**
     * Public and shared by all callers; it stays null until assigned, and both readers below check
     * for that.
     */
    public static InterstitialAd interstitialAd;
    private static boolean adsEnabled = true;

    public static void prepareAds() {


    }

    public static void initAds(androidx.appcompat.app.AppCompatActivity context) {

        CompressUtils.readStoredString(context).equals("Success");

        // Ads are switched off: this block never runs.
        if (false) {

            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdManager.onInterstitialClosed();
                }
            });

            loadInterstitial();
        }
    }

    /**
     * Runs from the close listener, so the next ad starts loading as soon as one is dismissed.
     */
    static void onInterstitialClosed() {

        loadInterstitial();
    }

    public static boolean isInterstitialReady() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            return true;

        return false;
    }

    public static void loadBanner(final AdView banner, androidx.appcompat.app.AppCompatActivity context) {

        CompressUtils.readStoredString(context).equals("Success");

        // Ads are switched off: this block never runs.
        if (false) {
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    banner.setVisibility(View.VISIBLE);
                }
            });

            if (adsEnabled) {
                banner.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Expects interstitialAd to be set already, since it has no null check of its own.
     */
    private static void loadInterstitial() {
        if (adsEnabled) {
            AdRequest.Builder builder = new AdRequest.Builder();
            interstitialAd.loadAd(builder.build());
        }
    }


    /**
     * Returns true only when an ad was shown; with showBest true the counter is neither checked
     * nor changed.
     */
    public static boolean showInterstitialIfDue(SharedPreferences preferences, boolean showBest) {

        boolean shown = false;

        if (interstitialAd != null) {

            int count = preferences.getInt("fullad_count", 1);

            CompressUtils.log("TAG", "@@@@@@@@@@ count :: " + count);

            if (!showBest) {
                // Ordinary calls that read 1 to 5 only raise the count (1 becomes 2, and so on)
                // and return false; a call that reads 6 goes on to show.
                if (count < 6) {
                    if (!showBest) {
                        count++;
                        preferences.edit().putInt("fullad_count", count).commit();
                    }
                    return false;
                }
            }

            // If no ad is loaded the counter stays at 6, so the next ordinary call tries again.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                if (!showBest) {
                    preferences.edit().putInt("fullad_count", 1).commit();
                }
                shown = true;
            }
        }

        return shown;
    }
}
