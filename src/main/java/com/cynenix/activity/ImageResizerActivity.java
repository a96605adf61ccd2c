/*
 * Base activity for the app's screens. onCreate loads the default SharedPreferences into the
 * public preferences field, which subclasses read and write. replaceFragment swaps what the
 * frameContainer view shows, and configureActionBar together with onOptionsItemSelected makes the
 * Up button behave like Back.
 */
package com.cynenix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.midatec.imageresizer.R;

public class ImageResizerActivity extends AppCompatActivity {
    public SharedPreferences preferences;


    /**
     * Replaces whatever fragment is in frameContainer and registers the new one under tag. An
     * IllegalStateException from the transaction is caught and dropped, so the swap is skipped and
     * the old fragment stays.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameContainer, fragment, tag);
            transaction.commit();

        } catch (IllegalStateException e) {

            e.toString();
        }

    }


    public void configureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only the home (Up) item does anything, by running
        // the normal back handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
