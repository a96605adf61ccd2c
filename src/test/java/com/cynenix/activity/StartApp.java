package com.cynenix.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Host;

/**
 * The start (README), not a test: starts the app as Android does, from its launcher Intent, with
 * the host stand-ins in place, writes the screen to target/start/home.png and prints its texts.
 * Run with: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ParentActivity activity = Robolectric.buildActivity(ParentActivity.class, launcher).setup().get();
        Host.idle();
        View screen = activity.getWindow().getDecorView();
        File png = new File("target/start/home.png");
        Host.screenshot(screen, png);
        System.out.println("Started " + launcher.getComponent().getClassName() + "; screen written to " + png.getAbsolutePath());
        for (String text : Host.texts(screen)) {
            System.out.println("  " + text);
        }
        Host.tearDown();
    }
}
