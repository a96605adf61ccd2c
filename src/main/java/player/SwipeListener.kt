package player

/**
 * Vertical swipes on the player: the left edge, the right edge, and the end of a swipe.
 */
interface SwipeListener {
    fun onLeftSwipe(up: Boolean)

    fun onRightSwipe(up: Boolean)

    fun onSwipeRelease()
}
