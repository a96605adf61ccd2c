package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.WindowManager
import java.io.File

/**
 * Screen helpers of the Kotlin screens.
 */
object ScreenUtils {

    /** Offers the given files to other apps. */
    @JvmStatic
    fun shareFiles(activity: Activity, paths: List<String?>) {
        val uris = ArrayList<Uri>()
        paths.filterNotNull().forEach { uris.add(Uri.fromFile(File(it))) }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        intent.type = "image/*"
        activity.startActivity(Intent.createChooser(intent, "Share"))
    }

    @JvmStatic
    fun startActivity(activity: Activity, target: Class<*>) {
        activity.startActivity(Intent(activity, target))
    }

    /** Hides the system bars over the given view until the user swipes them back. */
    @JvmStatic
    fun setImmersive(activity: Activity, view: View) {
        view.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    @JvmStatic
    fun toggleFullscreen(activity: Activity) {
        val attributes = activity.window.attributes
        attributes.flags = attributes.flags xor WindowManager.LayoutParams.FLAG_FULLSCREEN
        activity.window.attributes = attributes
    }
}
