/*
 * Static checks of the running device: Android SDK level comparisons against
 * Build.VERSION.SDK_INT, a screen-size class, and orientation from the default display's pixel
 * size. isTablet and isLandscape go through MyApplication.getInstance() for resources and the
 * window service.
 */
package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.cynenix.activity.MyApplication;

@SuppressWarnings("all")
public final class DeviceUtils
{
    public static boolean isLollipopOrLater()
    {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Inclusive comparison: passing the running level itself returns true.
     */
    public static boolean isSdkAtLeast(int sdkInt)
    {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static boolean isKitKat()
    {
        // Exact match, so this is true only on API 19 and false on every later release.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }



    /**
     * True on a large screen or bigger.
     */
    public static boolean isTablet() {
        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        int layout = MyApplication.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size constants rise from small to normal to large to xlarge, so this covers large and
        // xlarge.
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape() {

        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        int width;
        int height;

        // Display.getSize exists from API 13; older devices fall back to the deprecated getWidth
        // and getHeight.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // A square display, with equal sides, counts as portrait.
        if (width> height) {
            return true;
        } else {
            return false;
        }
    }

}
