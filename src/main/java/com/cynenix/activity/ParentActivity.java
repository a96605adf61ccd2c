/*
 * Main start screen. On creation it sets up the toolbar and either asks for storage permissions
 * or, if they are already held, checks whether the SD card is writable. It then counts launches
 * toward a rating prompt and leaves ads and purchases off. The buttons open FileSelectActivity,
 * with extras that choose photo compression, video compression or cropping, or open
 * ProcessActivity to browse results. The menu opens other screens, store pages or the ad-free
 * purchase, whose result reaches IapHelper through onActivityResult. The preference keys "status"
 * and "value" hold the rating state shared by the dialog and the rate menu item.
 */
package com.cynenix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;
import app.ads.StorageHelper;
import app.ads.StoreLauncher;
import app.compress.CompressUtils;
import app.compress.IapHelper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.midatec.imageresizer.R;

public class ParentActivity extends ImageResizerActivity {
    private boolean adFree;
    private AdView adView;
    private boolean showAdOnBack;
    private IapHelper iabHelper;

    /**
     * Returns true only when a permission request was started, so onCreate leaves the SD-card
     * check to onRequestPermissionsResult. Below Android M it returns false, because permissions
     * there are granted at install.
     */
    private boolean requestStoragePermissionIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        boolean needsRead = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
        boolean needsWrite = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
        CompressUtils.log("TAG", "@@@@@@@@@@ needsRead :: " + needsRead + ", " + needsWrite);
        if (needsRead || needsWrite) {
            // Request code 2909 must match the check in onRequestPermissionsResult, or the grant
            // is never acted on.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 2909);
            return true;
        }
        return false;
    }

    /**
     * Once "status" is true (the user chose to rate), nothing runs. Otherwise "value" counts
     * launches, starting from 1. A launch that reads 4 stores 5, and the next launch reads 5 and
     * shows the dialog without incrementing, so the dialog keeps returning until a button is
     * pressed. "Not now" resets the count to 1, which brings the prompt back on the fifth launch
     * after that.
     */
    private void showRatingDialogIfNeeded() {
        if (!this.preferences.getBoolean("status", false)) {
            int launchCount = this.preferences.getInt("value", 1);
            if (launchCount == 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.rating_string));
                builder.setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {
                        StoreLauncher.openOwnAppPage(ParentActivity.this);
                        ParentActivity.this.preferences.edit().putBoolean("status", true).commit();
                    }
                });
                builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ParentActivity.this.preferences.edit().putInt("value", 1).commit();
                    }
                });
                builder.show();
                return;
            }
            this.preferences.edit().putInt("value", launchCount + 1).commit();
        }
    }

    /**
     * When ad-free, a notice is shown instead of a purchase. Otherwise the IapHelper is created on
     * first use and reused after that.
     */
    private void startAdFreePurchase() {
        if (!this.adFree) {
            if (this.iabHelper == null) {
                this.iabHelper = new IapHelper(this);
            }
            this.iabHelper.buyPremium();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.message));
        builder.setMessage(getString(R.string.you_have_already_purchased));
        builder.setNeutralButton(getString(R.string.ok), null);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // IapHelper gets the first chance at every activity result. The superclass handles the
        // result only when there is no helper or the helper declines it.
        IapHelper iabHelper = this.iabHelper;
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        CompressUtils.log("TAG", "onActivityResult handled by IABUtil.");
    }

    @Override
    public void onBackPressed() {
        // Shows one interstitial in place of leaving, then clears the flag so the next Back leaves
        // normally. showAdOnBack is set only in the ad block of onCreate, which is skipped, so
        // here Back always goes straight to super.
        if (!this.showAdOnBack || !AdManager.isInterstitialReady()) {
            super.onBackPressed();
            return;
        }
        AdManager.showInterstitialIfDue(this.preferences, true);
        this.showAdOnBack = false;
    }

    /**
     * Both compress buttons use request code 0 and differ only in the is_compress_photo extra.
     */
    public void onCompressPhoto(View view) {
        Intent intent = new Intent(this, FileSelectActivity.class);
        intent.putExtra("is_compress_photo", true);
        intent.putExtra("is_crop_image", false);
        startActivityForResult(intent, 0);
    }

    public void onCompressVideo(View view) {
        Intent intent = new Intent(this, FileSelectActivity.class);
        intent.putExtra("is_compress_photo", false);
        intent.putExtra("is_crop_image", false);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.parent_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        if (!requestStoragePermissionIfNeeded())
            StorageHelper.checkSdcardWritable(preferences);
        showRatingDialogIfNeeded();
        CompressUtils.readStoredString(this).equals("Success");
        // Ads and purchases are always switched off
        this.adFree = true;
        // Skipped because adFree was just set to true, so the ad views, purchase helper and
        // back-press interstitial are never set up.
        if (!this.adFree) {
            this.iabHelper = new IapHelper(this);
            MobileAds.initialize(this);
            AdView adView2 = (AdView) findViewById(R.id.adView);
            this.adView = adView2;
            AdManager.loadBanner(adView2, this);
            this.showAdOnBack = true;
            AdManager.initAds(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.startup_activity_menu, menu);
        // The purchase item is hidden when already ad-free or when the store type is 1.
        if (this.adFree || StoreLauncher.getStoreType() == 1) {
            menu.findItem(R.id.action_adfree).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only is_crop_image is set, so FileSelectActivity falls back on its own default for
     * is_compress_photo.
     */
    public void onCropPhoto(View view) {
        Intent intent = new Intent(this, FileSelectActivity.class);
        intent.putExtra("is_crop_image", true);
        startActivityForResult(intent, 0);
    }

    public void onMoreAppsClicked(View view) {
        StoreLauncher.openDeveloperPage(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                startActivity(new Intent(this, OurAppsActivity.class));
                return true;
            case R.id.action_adfree:
                startAdFreePurchase();
                return true;
            case R.id.action_privacy_policy:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://github.com/example-developer/privacy_policy/wiki/privacy_policy")));
                return true;
            case R.id.action_rate:
                StoreLauncher.openOwnAppPage(this);
                // Marks the app as rated so showRatingDialogIfNeeded stops counting and never
                // prompts again.
                this.preferences.edit().putBoolean("status", true).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. In the requested array that is the write
        // permission.
        if (requestCode != 2909)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CompressUtils.log("Permission", "Granted");
            StorageHelper.checkSdcardWritable(preferences);
        } else {
            CompressUtils.log("Permission", "Denied");
        }
    }

    public void onShareClicked(View view) {
        StoreLauncher.shareApp(this, "Install this cool app to reduce your photo size. ");
    }

    public void onViewCompressedFiles(View view) {
        startActivity(new Intent(this, ProcessActivity.class));
    }
}
