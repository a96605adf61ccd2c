package callback

/**
 * A player event handed to the screen.
 */
fun interface ActionCallback {
    fun perform()
}
