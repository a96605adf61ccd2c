/*
 * Names the player's icon resource ids in state pairs: play and pause, lock and unlock, and next
 * and previous in enabled and disabled forms.
 */
package player

import com.midatec.imageresizer.R

/**
 * The player's control icons.
 */
object PlayerDrawables {
    val PLAY = R.drawable.ic_play
    val PAUSE = R.drawable.ic_pause
    val LOCK = R.drawable.ic_lock
    val UNLOCK = R.drawable.ic_unlock
    val NEXT_ENABLED = R.drawable.ic_next_enabled
    val NEXT_DISABLED = R.drawable.ic_next_disabled
    val PREVIOUS_ENABLED = R.drawable.ic_previous_enabled
    val PREVIOUS_DISABLED = R.drawable.ic_previous_disabled
}
