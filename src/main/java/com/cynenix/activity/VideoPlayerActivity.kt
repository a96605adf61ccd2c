/*
 * Plays the video at the intent's path full screen and turns vertical swipes into volume and
 * brightness changes. Right swipes step the music stream volume and left swipes step this window's
 * brightness, each showing its level in a text overlay that release hides again. Both levels are
 * floats, so several small steps add up to one whole unit. onResume creates the AudioManager on
 * first use, reloads the volume and reapplies any brightness set earlier.
 */
package com.cynenix.activity

import databinding.ActivityVideoPlayerBinding
import android.media.AudioManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import player.SwipeListener
import utils.ScreenUtils

class VideoPlayerActivity : ImageResizerActivity() {

    private lateinit var binding: ActivityVideoPlayerBinding
    // Volume and Brightness
    private var volume = 0.0f
    /**
     * Brightness runs from 0 to 30. It stays 0 until a swipe changes it, starting from the current
     * level, and onResume leaves the window alone while it is 0.
     */
    private var brightness = 0.0f
    private var audioManager: AudioManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)


        val videoPath = intent.getStringExtra("video_path") ?: ""

        binding.videoPlayer.setEnableNext(false)
        binding.videoPlayer.setEnablePrevious(false)
        binding.videoPlayer.setSwipeListener(object : SwipeListener {
            override fun onRightSwipe(up: Boolean) {
                binding.brightnessText.visibility = View.GONE
                binding.volumeText.visibility = View.VISIBLE
                // Volume swipes do nothing until onResume has obtained the AudioManager.
                if (audioManager != null) {
                    // Each event moves volume by 0.25 and only its whole part is applied, so four
                    // steps change the stream by one: from 3.0, an up swipe gives 3.25 and still
                    // sets 3, and the fourth gives 4.0. A step outside 0 to the stream maximum is
                    // dropped, so volume holds at either end.
                    val maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    val newVolume = if (up) volume + 0.25f else volume - 0.25f
                    if (newVolume in 0.0..maxVolume.toDouble()) {
                        volume = newVolume
                    }
                    binding.volumeText.text = volume.toInt().toString()
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
                }
            }

            override fun onLeftSwipe(up: Boolean) {
                binding.brightnessText.visibility = View.VISIBLE
                binding.volumeText.visibility = View.GONE
                // Until a swipe sets it, the steps start from the screen's current level.
                if (brightness == 0.0f) brightness = currentBrightness()
                // Steps are 0.5 on the 0 to 30 scale: with the system setting at 128, the first up
                // swipe starts at about 15.06, moves to 15.56, shows 15 and sets the window to
                // about 0.52.
                val newBrightness = if (up) brightness + 0.5f else brightness - 0.5f
                if (newBrightness in 0.0..30.0) {
                    brightness = newBrightness
                }

                binding.brightnessText.text = brightness.toInt().toString()
                applyWindowBrightness(brightness)
            }

            override fun onSwipeRelease() {
                binding.brightnessText.visibility = View.GONE
                binding.volumeText.visibility = View.GONE
                ScreenUtils.setImmersive(this@VideoPlayerActivity, binding.videoPlayer)
            }
        })


        binding.videoPlayer.setVideo(videoPath, true)
        binding.videoPlayer.setOnCompletionListener {
            finish()
        }
        // The next control and the end of playback both close the screen, while the previous
        // control toggles fullscreen.
        binding.videoPlayer.setOnNextClickListener {
            finish()
        }
        binding.videoPlayer.setOnPreviousClickListener {
            ScreenUtils.toggleFullscreen(this)
        }
    }

    /** The window's own level once set, else the system setting (0 to 255), on the 0 to 30 scale. */
    private fun currentBrightness(): Float {
        val level = window.attributes.screenBrightness
        // A negative window level means no override is set, so the system setting is scaled
        // instead: 255 maps to 30 and 128 to about 15.06.
        return if (level >= 0) level * 30 else Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0) * 30f / 255
    }

    private fun applyWindowBrightness(brightness: Float) {
        val lp = window.attributes
        // 30 maps to 1.0 and 15 to 0.5; the attributes must be assigned back to the window for the
        // change to take effect.
        lp.screenBrightness = 0.033333335f * brightness // scales 0..30 to 0..1
        window.attributes = lp
    }

    override fun onPause() {
        super.onPause()
        binding.videoPlayer.savePausePosition()
    }

    override fun onResume() {
        super.onResume()
        ScreenUtils.setImmersive(this, binding.videoPlayer)
        if (audioManager == null) {
            audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        }
        // Reloaded on every resume, so swipes step from the stream's real level, including changes
        // made while paused; any fraction left by earlier steps is lost.
        volume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 0F
        if (brightness != 0.0F) {
            applyWindowBrightness(brightness)
        }
    }

}
