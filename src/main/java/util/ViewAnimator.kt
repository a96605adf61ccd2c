/*
 * Both fades cancel any running view animation first, so the GONE end action of a fade-out cannot
 * hide a view that is fading in. fadeIn always starts from full transparency.
 */
package util

import android.view.View

/**
 * Fades views in and out.
 */
object ViewAnimator {
    fun fadeIn(view: View, duration: Long) {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).start()
    }

    fun fadeOut(view: View, duration: Long) {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(duration).withEndAction { view.visibility = View.GONE }.start()
    }
}
