/*
 * Robolectric tests that start ParentActivity from the package's launcher Intent and check what
 * the home screen shows and starts. Each test goes through launch(), which also checks that the
 * launcher entry resolves to ParentActivity, and then reads the default SharedPreferences, the
 * shadow's record of started activities and permission requests, and the latest dialog. Storage
 * permissions are granted in setUp, so a test that needs them missing must deny them before it
 * launches. Background work that posts back to the main looper is awaited with Host.waitFor.
 * Host.tearDown resets Glide after every test.
 */
package com.cynenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.midatec.imageresizer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/**
 * The runner simulates the Android framework on the JVM, so each test gets a fresh application and
 * fresh preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentActivityTest {
    /**
     * Re-read in setUp for every test, because each test has its own application.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Host.tearDown only calls GlideReset.tearDown, which clears Glide state that would
        // otherwise carry into the next test.
        Host.tearDown();
    }

    /**
     * Fails here if the package has no launcher Intent, or if that Intent names another class, so
     * the manifest entry is tested along with the screen.
     */
    private ActivityController<ParentActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ParentActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before the test reads any
        // views.
        ActivityController<ParentActivity> controller = Robolectric.buildActivity(ParentActivity.class, launcher).setup();
        // Runs the tasks that were posted to the main looper during startup, such as menu
        // inflation and dialogs.
        Host.idle();
        return controller;
    }

    /**
     * Clicks the first visible TextView whose text equals the label, searching depth first. A
     * missing label gives null and a NullPointerException. The shadow hands out started Intents in
     * order and removes each one it returns, so every call sees the Intent of its own click.
     */
    private Intent clickAndGetStarted(ParentActivity activity, String label) {
        Host.withText(activity.findViewById(android.R.id.content), label).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsFromTheLauncherWithToolbarAndSixButtons() {
        ParentActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        assertEquals("Image Resizer", toolbar.getTitle().toString());
        // The exact list, in layout order, includes the toolbar title first, so any extra visible
        // text on the screen fails the test.
        assertEquals(java.util.Arrays.asList("Image Resizer", "Compress photos", "Compress video", "Crop photo",
                "View compressed files", "Share", "More apps"), Host.texts(activity.findViewById(android.R.id.content)));
    }

    @Test
    public void asksForStorageAndChecksTheCardOnlyWhenGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A stored root that a storage check would remove; while it is still there, no check has
        // run.
        prefs.edit().putString("storage_test_root", "/stale").commit();
        ParentActivity activity = launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code and permission order the activity is expected to use.
        assertEquals(2909, request.requestCode);
        assertEquals(java.util.Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                java.util.Arrays.asList(request.requestedPermissions));

        // An empty result array, as when the request is cancelled, must not start the check.
        activity.onRequestPermissionsResult(2909, request.requestedPermissions, new int[0]);
        activity.onRequestPermissionsResult(2909, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Waits longer than the one-second delay noted below, so a check started by a partial
        // grant would already have removed the root.
        Thread.sleep(1500);
        assertEquals("/stale", prefs.getString("storage_test_root", null));

        // granted: a second later the check starts over, removing the old root
        activity.onRequestPermissionsResult(2909, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Polls for up to 60 seconds while running the main looper, because the check runs in the
        // background and posts back.
        Host.waitFor(() -> !prefs.contains("storage_test_root"));
    }

    @Test
    public void withPermissionsHeldTheCheckRunsAtOnce() throws Exception {
        prefs.edit().putString("storage_test_root", "/stale").commit();
        ParentActivity activity = launch().get();
        // With both permissions already held, no request is made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Host.waitFor(() -> !prefs.contains("storage_test_root"));
    }

    @Test
    public void countsLaunchesAndAsksForARatingOnTheFifth() {
        launch();
        // After the first launch the stored launch count is expected to be 2. The default of 1
        // only applies if the key is missing.
        assertEquals(2, prefs.getInt("value", 1));
        // Sets the count to 5 so that the next launch is the one that shows the rating dialog.
        prefs.edit().putInt("value", 5).commit();
        ParentActivity activity = launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rating_string),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.midatec.imageresizer", store.getDataString());
        // The status flag is expected to be set once the user has gone to the store.
        assertTrue(prefs.getBoolean("status", false));

        // Clears the flag so that the next launch shows the dialog again.
        prefs.edit().putBoolean("status", false).commit();
        launch();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        // Choosing "Not now" is expected to reset the launch count to 1.
        assertEquals(1, prefs.getInt("value", 0));
    }

    @Test
    public void theSixButtonsStartTheirJobs() {
        ParentActivity activity = launch().get();
        Intent photos = clickAndGetStarted(activity, "Compress photos");
        assertEquals(FileSelectActivity.class.getName(), photos.getComponent().getClassName());
        // The extras choose the job: photo compression, video compression (neither flag set) or
        // cropping. The defaults in each assertion are the opposite of the expected value, so a
        // missing extra fails.
        assertTrue(photos.getBooleanExtra("is_compress_photo", false));
        assertFalse(photos.getBooleanExtra("is_crop_image", true));

        Intent video = clickAndGetStarted(activity, "Compress video");
        assertEquals(FileSelectActivity.class.getName(), video.getComponent().getClassName());
        assertFalse(video.getBooleanExtra("is_compress_photo", true));
        assertFalse(video.getBooleanExtra("is_crop_image", true));

        Intent crop = clickAndGetStarted(activity, "Crop photo");
        assertEquals(FileSelectActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getBooleanExtra("is_crop_image", false));

        Intent list = clickAndGetStarted(activity, "View compressed files");
        assertEquals(ProcessActivity.class.getName(), list.getComponent().getClassName());
        // The list screen is started with no extras at all.
        assertNull(list.getExtras());

        Intent share = clickAndGetStarted(activity, "Share");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Install this cool app to reduce your photo size. https://play.google.com/store/apps/details?id=com.midatec.imageresizer",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Intent more = clickAndGetStarted(activity, "More apps");
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the store search prefix is checked.
        assertTrue(more.getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void menuOffersAboutPrivacyAndRateButNoPurchase() {
        ParentActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_about).isVisible());
        // The purchase item is inflated but hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_adfree).isVisible());

        Host.tapMenu(activity, R.id.action_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(OurAppsActivity.class.getName(), about.getComponent().getClassName());
        // The activity is built from the recorded Intent, because a started activity is only
        // recorded and never launched.
        OurAppsActivity aboutScreen = Robolectric.buildActivity(OurAppsActivity.class, about).setup().get();
        assertTrue(Host.texts(aboutScreen.findViewById(android.R.id.content)).containsAll(
                java.util.Arrays.asList("Image Resizer", "Version 1.0", "More apps")));
        // Called directly rather than through a click, with a null view.
        aboutScreen.onMoreAppsClicked(null);
        assertTrue(shadowOf(aboutScreen).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        Host.tapMenu(activity, R.id.action_privacy_policy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("https://"));

        Host.tapMenu(activity, R.id.action_rate);
        assertEquals("market://details?id=com.midatec.imageresizer", shadowOf(activity).getNextStartedActivity().getDataString());
        // The rate item also sets the status flag, like the dialog's positive button.
        assertTrue(prefs.getBoolean("status", false));
    }

    @Test
    public void backLeavesTheApp() {
        ParentActivity activity = launch().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
