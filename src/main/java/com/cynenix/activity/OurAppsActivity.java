/*
 * Sets up the shared toolbar with the about title and fills the version line from the package's
 * versionName. A tap on more apps goes to StoreLauncher.
 */
package com.cynenix.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.StoreLauncher;

import com.midatec.imageresizer.R;

/**
 * About screen: the app's name and version, and a way to the developer's other apps.
 */
public class OurAppsActivity extends ImageResizerActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.our_apps_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        configureActionBar(getSupportActionBar());
        getSupportActionBar().setTitle(R.string.about);
        // If the package lookup fails, the stack trace is printed and the version text keeps its
        // layout value; the screen still opens.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version_text)).setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it has the shape of an XML onClick handler; the view itself is not used.
     */
    public void onMoreAppsClicked(View view) {
        StoreLauncher.openDeveloperPage(this);
    }
}
