/*
 * A FrameLayout that plays a video in a VideoView under an overlay of controls: play/pause, skip,
 * a seek bar, a lock toggle, next/previous buttons, and an optional audio-only artwork mode. Its
 * views are inflated and wired in onFinishInflate. setVideo then loads a path and installs the
 * prepared, completion and overlay listeners. showControls fades the controls in, starts a
 * progress loop that re-posts itself while playing, and schedules an auto-hide after hideDelay.
 * The flags seeking, controlsVisible, audioOnly and controlsLocked are shared by these runnables
 * and the touch handlers. Touches toggle the controls directly until setSwipeListener routes them
 * through a GestureDetector for edge swipes.
 */
package com.midatec.videoplayer

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import player.PlayerDrawables
import player.SwipeListener
import databinding.VideoPlayerBinding
import callback.ActionCallback
import app.ads.DeviceUtils
import app.compress.CompressUtils
import com.cynenix.utils.LogUtils
import util.ViewAnimator
import kotlin.math.abs

/**
 * Both parameters are required, so the view must be built with an attribute set, as layout
 * inflation supplies. The binding exists only after onFinishInflate, so public methods that touch
 * it must not be called before then.
 */
class VideoPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : FrameLayout(context, attrs) {

    /**
     * Assigned in initViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: VideoPlayerBinding
    /**
     * References to the bound next and previous buttons, exposed to callers; they stay null until
     * initViews runs.
     */
    var nextButton: ImageView? = null
    var previousButton: ImageView? = null

    private var onPreparedCallback: ActionCallback? = null
    private var onCompletionCallback: ActionCallback? = null
    private var onNextCallback: ActionCallback? = null
    private var onPreviousCallback: ActionCallback? = null
    /**
     * Tracks the fade state set by showControls and hideControls, not the measured visibility of
     * mediaControls; the progress loop and auto-hide runnable both read it.
     */
    private var controlsVisible = false
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; it stops updateProgress from
     * overwriting the dragged seek bar.
     */
    private var seeking = false
    /**
     * Milliseconds stored by savePausePosition and consumed once by the next onPrepared, which
     * then resets it to zero.
     */
    private var savedPosition: Int = 0
    private var swipeListener: SwipeListener? = null

    /**
     * Milliseconds the controls stay up after the last showControls call.
     */
    private val hideDelay: Long = 5000

    /**
     * Initialize views and set up controls
     */
    private fun initViews() {
        // Inflated without a parent; the root is attached at the end of this method with
        // match_parent sizes.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = VideoPlayerBinding.inflate(inflater)

        // The detector receives events only once setSwipeListener installs its touch listener;
        // until then the listener on the next line handles every touch on the root.
        gestureDetector = GestureDetector(context, gestureListener)
        binding.root.setOnTouchListener(touchListener)

        previousButton = binding.previousButton
        nextButton = binding.nextButton

        binding.playPauseButton.requestFocus()
        binding.playPauseButton.setOnClickListener { onPlayPauseClick(it) }
        binding.forwardButton.setOnClickListener { onForwardClick(it) }
        binding.rewindButton.setOnClickListener { onRewindClick(it) }
        binding.seekBar.setOnSeekBarChangeListener(seekBarListener)
        // The seek bar works in parts per thousand of the duration; updateProgress and
        // onProgressChanged convert between this scale and milliseconds.
        binding.seekBar.max = 1000
        initControlsToggle()

        // Returning true marks the error as handled, so VideoView does not also call its
        // completion listener. The completion callback therefore fires once, two seconds after the
        // toast.
        binding.videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                Toast.makeText(
                    this@VideoPlayerView.context, "Can't play this video", Toast.LENGTH_SHORT
                ).show()
                postDelayed({
                    onCompletionCallback?.perform()
                }, 2000)
                return true
            }
        })

        // Drops any children declared in XML, so only the inflated binding root is shown.
        removeAllViews()
        addView(binding.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }


    /**
     * Update the progress bar based on current video position
     */
    private fun updateProgress(): Int {
        // Leaves the seek bar alone during a drag; the returned 0 is not used as a real position.
        if (seeking) return 0

        val position = binding.videoView.currentPosition
        val duration = binding.videoView.duration

        if (duration > 0) {
            // Long arithmetic prevents Int overflow for long videos. For example, position 90,000
            // ms and duration 180,000 ms give 500.
            val progress = (1000L * position) / duration
            binding.seekBar.progress = progress.toInt()
        }

        
        // Update the secondary progress to show buffering (if supported)
        val percentage: Int = binding.videoView.bufferPercentage
        // bufferPercentage runs from 0 to 100, so multiplying by 10 matches the 1000 maximum; 45%
        // gives 450.
        binding.seekBar.setSecondaryProgress(percentage * 10)

        binding.durationText.text = CompressUtils.formatDuration(duration.toLong())
        binding.currentTimeText.text = CompressUtils.formatDuration(position.toLong())

        // progressUpdater uses the returned position to time its next tick.
        return position
    }

    /**
     * Show controls and start auto-hide timer
     */
    fun showControls() {
        // Focus, button states and the fade-in run only when the controls are hidden. The icon
        // refresh, progress loop start and timer reset below run on every call.
        if (!controlsVisible) {
            updateProgress()
            binding.playPauseButton.requestFocus()
            updateButtonStates()
            ViewAnimator.fadeIn(binding.mediaControls, duration = 400)
            controlsVisible = true
        }

        updatePlayPauseIcon()
        post(progressUpdater)
        // Reset auto-hide timer
        removeCallbacks(hideControlsRunnable)
        postDelayed(hideControlsRunnable, hideDelay)
    }

    /**
     * Hide controls
     */
    fun hideControls() {
        // The progress loop is not cancelled here; it stops by itself on its next run because
        // controlsVisible is then false.
        if (controlsVisible) {
            ViewAnimator.fadeOut(binding.mediaControls, duration = 400)
            controlsVisible = false
        }
    }

    /**
     * Toggle play/pause state
     */
    private fun togglePlayback() {
        if (binding.videoView.isPlaying) {
            binding.videoView.pause()
        } else {
            binding.videoView.start()
        }

        updatePlayPauseIcon()
    }

    /**
     * Update play/pause button icon based on current state
     */
    private fun updatePlayPauseIcon() {
        if (binding.videoView.isPlaying) {
            binding.playPauseButton.setImageResource(PlayerDrawables.PAUSE)
        } else {
            binding.playPauseButton.setImageResource(PlayerDrawables.PLAY)
        }
    }

    /**
     * Update button states based on video capabilities
     */
    private fun updateButtonStates() {
        // This method only disables controls and never re-enables them; setEnabled re-enables them
        // first. An IncompatibleClassChangeError is swallowed and leaves the states applied so
        // far.
        try {
            if (!binding.videoView.canPause()) {
                binding.playPauseButton.isEnabled = false
            }

            if (!binding.videoView.canSeekBackward()) {
                binding.rewindButton.isEnabled = false
            }

            if (!binding.videoView.canSeekForward()) {
                binding.forwardButton.isEnabled = false
            }

            if (!binding.videoView.canSeekBackward() && !binding.videoView.canSeekForward()) {
                binding.seekBar.isEnabled = false
            }
        } catch (ignored: IncompatibleClassChangeError) {
        }

    }

    // Get drawable with compatibility for older API levels
    private fun getDrawableCompat(id: Int): Drawable? {
        return ContextCompat.getDrawable(context, id)
    }

    override fun getAccessibilityClassName(): CharSequence {
        return VideoPlayerView::class.java.name
    }

    // Lifecycle methods
    override fun onFinishInflate() {
        // initViews runs after the XML children are inflated, and it then replaces them.
        super.onFinishInflate()

        initViews()
    }

    /**
     * Pauses playback and records the position, so the next prepared video seeks there instead of
     * starting.
     */
    fun savePausePosition() {
        binding.videoView.pause()
        savedPosition = binding.videoView.currentPosition
    }

    fun setOnNextClickListener(callback: ActionCallback?) {
        this.onNextCallback = callback
    }

    fun setOnCompletionListener(callback: ActionCallback?) {
        this.onCompletionCallback = callback
    }

    /**
     * Each setVideo call replaces these listeners, and the prepared listener captures that call's
     * autoPlay value.
     */
    private fun setListenerToVideo(autoPlay: Boolean) {
        binding.videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                LogUtils.log("setOnPreparedListener : $autoPlay")
                // A saved position wins over autoPlay. With savedPosition 42,000 and autoPlay
                // true, playback seeks to 42,000 ms and stays paused. Without either, it seeks to
                // 1 ms without starting.
                if (savedPosition > 0) {
                    binding.videoView.seekTo(savedPosition)
                } else if (autoPlay) {
                    binding.videoView.start()
                } else {
                    binding.videoView.seekTo(1)
                }
                // Cleared so a later video prepares from its start.
                savedPosition = 0
                updatePlayPauseIcon()
                showControls()
                onPreparedCallback?.perform()
            }
        })
        binding.videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                updatePlayPauseIcon()
                onCompletionCallback?.perform()
            }
        })
        // The overlay buttons get click listeners only here, so they do nothing before the first
        // setVideo. The callbacks are read at click time, so setting them later still takes
        // effect.
        binding.overlayNextButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onNextCallback?.perform()
            }
        })
        binding.overlayPreviousButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onPreviousCallback?.perform()
            }
        })
    }

    fun setOnPreviousClickListener(callback: ActionCallback?) {
        this.onPreviousCallback = callback
    }

    /**
     * On success this clears audio-only mode, so setAudioIcon must be called after setVideo to
     * keep artwork shown.
     */
    fun setVideo(path: String, autoPlay: Boolean) {
        try {
            binding.videoView.setVisibility(GONE)
            binding.videoView.setVisibility(VISIBLE)

            binding.videoView.getHolder().setFormat(PixelFormat.TRANSPARENT)
            binding.videoView.getHolder().setFormat(PixelFormat.OPAQUE)

            binding.videoView.setVideoPath(path)

            setListenerToVideo(autoPlay)

            binding.audioImage.setVisibility(GONE)
            binding.audioTitle.setVisibility(GONE)
            audioOnly = false
        } catch (e: Exception) {
            e.printStackTrace()

            // On any exception, the completion callback runs after one second so the caller can
            // move on as if playback ended.
            postDelayed(Runnable {
                if (onCompletionCallback != null) {
                    onCompletionCallback!!.perform()
                }
            }, 1000)
        }
    }

    private var controlsLocked = false

    private fun onControlsToggle(v: View?) {
        // The icon is picked from the state before the flip, so locking shows the LOCK drawable
        // and unlocking shows UNLOCK.
        binding.lockButton.setImageDrawable(getDrawableCompat(if (controlsLocked) PlayerDrawables.UNLOCK else PlayerDrawables.LOCK))
        controlsLocked = !controlsLocked
        if (controlsLocked) {
            // While locked, the bottom bar and next overlay become invisible and the previous
            // overlay is removed. onScroll also ignores swipes, but taps still toggle the
            // controls.
            binding.bottomBar.setVisibility(INVISIBLE)
            binding.overlayNextButton.visibility = INVISIBLE
            binding.overlayPreviousButton.visibility = GONE
        } else {
            binding.bottomBar.setVisibility(VISIBLE)
            binding.overlayNextButton.visibility = VISIBLE
            binding.overlayPreviousButton.visibility = VISIBLE
        }
    }

    private fun initControlsToggle() {
        binding.lockButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onControlsToggle(v)
            }
        })
    }

    /**
     * Entering audio-only mode stops the auto-hide, makes onSingleTapUp ignore taps, and blocks
     * left-edge swipes.
     */
    fun setAudioIcon(icon: Int) {
        audioOnly = true
        binding.audioImage.setImageResource(icon)
        binding.audioImage.setVisibility(VISIBLE)
        updateAudioLayout()
    }

    fun setAudioIcon(bitmap: Bitmap) {
        audioOnly = true
        binding.audioImage.setImageBitmap(bitmap)
        binding.audioImage.setVisibility(VISIBLE)
        updateAudioLayout()
    }

    /**
     * Shows the title without changing audioOnly.
     */
    fun setAudioName(title: String) {
        binding.audioTitle.text = title
        binding.audioTitle.visibility = VISIBLE
    }

    /**
     * Changes only the bar's next button, not overlayNextButton.
     */
    fun setEnableNext(enable: Boolean) {
        binding.nextButton.isEnabled = enable
        binding.nextButton.setImageResource(if (enable) PlayerDrawables.NEXT_ENABLED else PlayerDrawables.NEXT_DISABLED)
    }

    fun setEnablePrevious(enable: Boolean) {
        binding.previousButton.isEnabled = enable
        binding.previousButton.setImageResource(if (enable) PlayerDrawables.PREVIOUS_ENABLED else PlayerDrawables.PREVIOUS_DISABLED)
    }

    /**
     * All four controls are enabled or disabled together, and then those the video cannot support
     * are disabled again.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.playPauseButton.isEnabled = enabled
        binding.forwardButton.isEnabled = enabled
        binding.rewindButton.isEnabled = enabled
        binding.seekBar.isEnabled = enabled
        updateButtonStates()
        super.setEnabled(enabled)
    }

    /**
     * Re-posts itself only while not seeking, visible and playing, so pausing ends the loop until
     * showControls posts it again.
     */
    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            val position = updateProgress()
            if (!seeking && controlsVisible) {
                if (binding.videoView.isPlaying) {
                    // The delay aligns ticks to whole seconds of playback: at position 3,250 ms
                    // the next run comes 750 ms later.
                    postDelayed(this, (1000 - (position % 1000)).toLong())
                }
            }
        }
    }

    /**
     * The conditions are checked when the runnable fires, so entering audio-only mode after
     * scheduling still keeps the controls shown.
     */
    private val hideControlsRunnable = Runnable { if (!audioOnly && controlsVisible) hideControls() }

    /**
     * On each ACTION_DOWN, this toggles the controls by their actual visibility. It returns true,
     * so the root consumes the rest of each gesture.
     */
    private val touchListener = OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (binding.mediaControls.visibility == VISIBLE) {
                hideControls()
            } else {
                showControls()
            }
        }
        true
    }

    private val gestureListener = object : GestureDetector.OnGestureListener {
        // Reset in onDown and set by onScroll; the touch listener from setSwipeListener reads it
        // on ACTION_UP to report a swipe release.
        var scrolling: Boolean = false

        override fun onDown(e: MotionEvent): Boolean {
            scrolling = false
            return true
        }

        override fun onShowPress(e: MotionEvent) {
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (!audioOnly) {
                if (binding.mediaControls.visibility == VISIBLE) {
                    hideControls()
                } else {
                    showControls()
                }
            }
            return false
        }

        override fun onScroll(
            e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
        ): Boolean {
            // A locked screen or a missing start event consumes the scroll without acting on it.
            if (controlsLocked) return true
            if (e1 == null) return true

            scrolling = true

            // Zones use the display width, not this view's width. At 1080 px, a swipe must start
            // below 270 or above 810, and the side is chosen against the 540 midpoint.
            val deviceWidth = context.resources.displayMetrics.widthPixels
            val screenMiddle = (deviceWidth / 2)
            val leftEdge = deviceWidth / 4
            val rightEdge = deviceWidth - leftEdge

            if (e1.x < leftEdge || e1.x > rightEdge) {
                LogUtils.log("distanceX: $distanceX, distanceY: $distanceY")
                // Only scroll steps with at most 1 px horizontal movement are reported, one
                // listener call per step. distanceY is the previous y minus the current y, so a
                // positive value means the finger moved up.
                if (abs(distanceX) <= 1.0f) {
                    if (e1.x < screenMiddle) {
                        // Left-edge swipes are skipped in audio-only mode, while right-edge swipes
                        // are always passed on.
                        if (!audioOnly && swipeListener != null) {
                            swipeListener!!.onLeftSwipe(distanceY > 0)
                        }
                    } else {
                        if (swipeListener != null) {
                            swipeListener!!.onRightSwipe(distanceY > 0)
                        }
                    }
                }
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
        }

        override fun onFling(
            e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
        ): Boolean {
            return false
        }
    }

    private fun onPlayPauseClick(v: View?) {
        togglePlayback()
        showControls()
    }

    // Event handlers
    private val seekBarListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Programmatic updates from updateProgress are ignored, so only user drags seek the
            // video.
            if (!fromUser) return

            val duration = binding.videoView.duration.toLong()
            // Converts parts per thousand back to milliseconds: progress 250 on a 200,000 ms video
            // seeks to 50,000 ms.
            val position = (duration * progress) / 1000L

            binding.videoView.seekTo(position.toInt())
            binding.currentTimeText.text = CompressUtils.formatDuration(position)
        }

        // Cancelling the loop and the hide timer keeps the controls steady and visible while the
        // thumb is dragged.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            showControls()
            binding.videoView.pause()
            seeking = true
            removeCallbacks(progressUpdater)
            removeCallbacks(hideControlsRunnable)
        }

        // Playback resumes whether or not it was playing before the drag, and then the loop and
        // hide timer restart.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            seeking = false
            updateProgress()
            showControls()
            binding.videoView.start()
            updatePlayPauseIcon()
            post(progressUpdater)
            postDelayed(hideControlsRunnable, hideDelay)
        }
    }

    private fun onForwardClick(v: View?) {
        // Forward jumps 15,000 ms ahead, while rewind below jumps 5,000 ms back. The result goes
        // to seekTo as computed.
        val position = binding.videoView.currentPosition + 15000
        binding.videoView.seekTo(position)
        updateProgress()
        showControls()
    }

    private fun onRewindClick(v: View?) {
        val position = binding.videoView.currentPosition - 5000
        binding.videoView.seekTo(position)
        updateProgress()
        showControls()
    }

    /**
     * This replaces the root touch listener from initViews. Taps then toggle through
     * onSingleTapUp, and the ACTION_UP that ends a scroll goes to onSwipeRelease without reaching
     * the detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setSwipeListener(swipeListener: SwipeListener) {
        this.swipeListener = swipeListener
        binding.root.setOnTouchListener { v, event ->
            if (gestureListener.scrolling && event.action == MotionEvent.ACTION_UP) {
                swipeListener.onSwipeRelease()
                return@setOnTouchListener true
            }
            gestureDetector.onTouchEvent(event)
        }
    }

    private var audioOnly = false

    private fun updateAudioLayout() {
        if (audioOnly) {
            (binding.audioImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                // On tablets the artwork is biased toward the start; elsewhere it is centred.
                horizontalBias = if (DeviceUtils.isTablet()) 0.2f else 0.5f
            }

            // Force layout update
            binding.audioImage.requestLayout()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the bias after rotation or other configuration changes.
        updateAudioLayout()
    }

    /**
     * Assigned in initViews and used only by the touch listener that setSwipeListener installs.
     */
    private lateinit var gestureDetector: GestureDetector
}
