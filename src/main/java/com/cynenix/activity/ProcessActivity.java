/*
 * Screen that hosts one of two fragments. If launched with a "resize_files" extra it shows
 * CompressFragment, configured from the intent; otherwise it shows ResizedImagesFragment with the
 * saved output. currentFragment keeps that fragment so Back presses and activity results can be
 * passed to it. onActivityResult accepts an SD-card folder grant for request code 42, and reloads
 * the image list when the result code is 1212. Both result branches cast currentFragment to
 * ResizedImagesFragment, so they rely on that fragment being the one shown.
 */
package com.cynenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ads.AdManager;
import app.ads.ScopedFileUtils;
import app.ads.StorageHelper;
import app.compress.HistoryDb;
import app.picker.BaseFragment;
import app.picker.CompressFragment;
import app.picker.ResizedImagesFragment;

import com.google.android.gms.ads.AdView;
import com.midatec.imageresizer.R;

public class ProcessActivity extends ImageResizerActivity {
    private AdView adView;
    public BaseFragment currentFragment;
    public HistoryDb helper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 42 carries the folder picker's result. The tree URI is kept only if it lies
        // on the SD card volume.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK){
            Uri treeUri = intent.getData();

            // Only a tree on the SD card is accepted
            String selectedStorage = ScopedFileUtils.getVolumeId(treeUri);
            // If a different volume was picked, a toast is shown and nothing is saved or granted.
            if (!StorageHelper.getSdcardVolumeId().equals(selectedStorage)) {
                Toast.makeText(this, getString(R.string.not_selected_sdcard), Toast.LENGTH_LONG).show();
            }else {
                // Read plus write, taken as persistable so access survives restarts.
                grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Both keys are written before replaceOriginals runs, recording the granted tree
                // URI and the fact that access was given.
                preferences.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                ((ResizedImagesFragment) currentFragment).replaceOriginals();
                return;
            }
        } else if (resultCode == 1212) {
            ((ResizedImagesFragment) currentFragment).new LoadImagesTask().execute();

        }
    }



    @Override
    public void onBackPressed() {
        // The fragment decides: true lets the activity go back as usual, false means the fragment
        // consumed the press.
        if(currentFragment.handleBackPressed())
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.process_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        configureActionBar(getSupportActionBar());
        this.helper = new HistoryDb(this);
        this.adView = (AdView) findViewById(R.id.adView);
        AdManager.loadBanner(this.adView, this);
        AdManager.showInterstitialIfDue(this.preferences, false);
        Intent intent = getIntent();
        if (intent.hasExtra("resize_files")) {
            this.currentFragment = new CompressFragment();
            Bundle arguments = new Bundle();
            // When an extra is missing, the defaults are a value of 50, photo mode, and type 0.
            arguments.putInt("selected_value", intent.getIntExtra("selected_value", 50));
            arguments.putBoolean("is_compress_photo", intent.getBooleanExtra("is_compress_photo", true));
            arguments.putInt("selected_type", intent.getIntExtra("selected_type", 0));
            this.currentFragment.setArguments(arguments);
            replaceFragment(this.currentFragment, "ProcessingFragment");
            return;
        }
        this.currentFragment = new ResizedImagesFragment();
        replaceFragment(this.currentFragment, "OutputFragment");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super still turns the Up button into Back, but this method reports every item as not
        // handled.
        super.onOptionsItemSelected(item);
        return false;
    }


}
