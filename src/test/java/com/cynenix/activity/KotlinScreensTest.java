/*
 * Robolectric tests for the cropper and video player screens. The cropper tests check that a crop
 * writes the output file, records one history entry and starts both a share chooser and the list
 * screen, and that a crop of an image that never loaded writes nothing. The player tests drive the
 * controls, seeking, locking, auto-hide and fullscreen, then touch swipes for volume and
 * brightness, resume after pause, and closing at the end. Playback callbacks are fired by hand
 * through Robolectric's video view shadow.
 */
package com.cynenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.midatec.imageresizer.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.compress.CompressUtils;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class KotlinScreensTest {

    @Before
    public void setUp() {
        Host.install();
        Host.clearCompressed();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void cropperWritesRecordsSharesAndOpensTheList() throws Exception {
        File photo = Host.jpeg("DCIM/photo.jpg", 400, 300, 1_000_000_000L);
        File output = new File(CompressUtils.compressedDirectory, "cropped.jpg");
        output.getParentFile().mkdirs();
        // The extras give the source URI, the output path and the source size, which reappears as
        // `original_size` in the history entry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class)
                .putExtra("file_uri", Uri.fromFile(photo).toString()).putExtra("output_path", output.getPath())
                .putExtra("file_size", photo.length());
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, intent).setup().get();
        Toolbar toolbar = cropper.findViewById(R.id.toolbar);
        assertEquals("Image Cropper", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.action_crop).isVisible());
        CropImageView view = cropper.findViewById(R.id.cropImageView);
        // The crop is only started once the view has a drawable, meaning the image has loaded.
        Host.waitFor(() -> view.getDrawable() != null);

        toolbar.getMenu().performIdentifierAction(R.id.action_crop, 0);
        Host.waitFor(cropper::isFinishing);
        Host.BitmapFactoryBounds size = new Host.BitmapFactoryBounds(output);
        // The 400 x 300 source yields a 320 x 240 output, keeping the 4:3 shape.
        assertEquals("320x240", size.width + "x" + size.height);
        // The entry takes `original_size` from the intent extra, leaves `original_path` empty with
        // width and height 0, and reads every `new_*` field from the written file.
        assertEquals(Arrays.asList("file_id=cropped.jpg original_path= original_size=" + photo.length()
                + " original_width=0 original_height=0 new_path=" + output.getPath() + " new_size=" + output.length()
                + " new_width=320 new_height=240"), Host.history(cropper));
        // the most recent first: the list, after the share
        assertEquals(ProcessActivity.class.getName(), shadowOf(cropper).getNextStartedActivity().getComponent().getClassName());
        // The share goes out as a chooser, so the send intent is inside `EXTRA_INTENT` and its
        // stream list holds the single output URI.
        Intent share = shadowOf(cropper).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(output)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aCropOfAnImageThatDidNotLoadWritesNothing() throws Exception {
        File output = new File(CompressUtils.compressedDirectory, "cropped.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class)
                .putExtra("file_uri", Uri.fromFile(Host.external("DCIM/gone.jpg")).toString()).putExtra("output_path", output.getPath());
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, intent).setup().get();
        ((Toolbar) cropper.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_crop, 0);
        // The test idles for about 500 ms (25 rounds of 20 ms) instead of polling, because it
        // waits for nothing to happen.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        // The progress bar is hidden again, no file was written and the screen stays open.
        assertEquals(View.GONE, cropper.findViewById(R.id.progressBar).getVisibility());
        assertFalse(output.exists());
        assertFalse(cropper.isFinishing());
    }

    /**
     * Returns the drawable resource the button's image was created from, which lets icon swaps be
     * compared by resource id.
     */
    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the player for a fixed path and runs it through setup; the path is checked as passed
     * to the video view.
     */
    private static ActivityController<VideoPlayerActivity> player() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_path", "/sdcard/clip.mp4");
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    @Test
    public void playerControlsPlaySeekAndLock() {
        VideoPlayerActivity activity = player().get();
        VideoView video = activity.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("/sdcard/clip.mp4", shadow.getVideoPath());
        // The test sets a 60 000 ms duration, fires the prepared callback itself and then expects
        // playback, a pause icon, visible controls and "01:00".
        shadow.setDuration(60_000);
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(activity.findViewById(R.id.playPauseButton)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaControls).getVisibility());
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.durationText)).getText().toString());
        // Both next and previous show their disabled icons.
        assertEquals(R.drawable.ic_next_disabled, icon(activity.findViewById(R.id.nextButton)));
        assertEquals(R.drawable.ic_previous_disabled, icon(activity.findViewById(R.id.previousButton)));

        activity.findViewById(R.id.playPauseButton).performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play, icon(activity.findViewById(R.id.playPauseButton)));

        // Starting at 10 000 ms, forward gives 25 000 (plus 15 s) and rewind gives 20 000 (minus 5
        // s).
        video.seekTo(10_000);
        activity.findViewById(R.id.forwardButton).performClick();
        assertEquals(25_000, video.getCurrentPosition());
        activity.findViewById(R.id.rewindButton).performClick();
        assertEquals(20_000, video.getCurrentPosition());
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // A user change to progress 500 seeks to 30 000 ms of the 60 000 ms clip and updates the
        // current time to "00:30".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        assertEquals(30_000, video.getCurrentPosition());
        assertEquals("00:30", ((TextView) activity.findViewById(R.id.currentTimeText)).getText().toString());

        // Locking hides the bottom bar and the next overlay as INVISIBLE but the previous overlay
        // as GONE, and shows the lock icon. Unlocking brings the bar and the previous overlay
        // back.
        activity.findViewById(R.id.lockButton).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.overlayNextButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.overlayPreviousButton).getVisibility());
        assertEquals(R.drawable.ic_lock, icon(activity.findViewById(R.id.lockButton)));
        activity.findViewById(R.id.lockButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlayPreviousButton).getVisibility());
        assertEquals(R.drawable.ic_unlock, icon(activity.findViewById(R.id.lockButton)));

        // the controls hide by themselves after 5 s
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, activity.findViewById(R.id.mediaControls).getVisibility());

        // An XOR equal to `FLAG_FULLSCREEN` proves the previous overlay toggled exactly that one
        // window flag and no other.
        int flags = activity.getWindow().getAttributes().flags;
        activity.findViewById(R.id.overlayPreviousButton).performClick();
        assertTrue((flags ^ activity.getWindow().getAttributes().flags) == android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The next overlay closes the player.
        activity.findViewById(R.id.overlayNextButton).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A vertical drag at x on the player, upwards. */
    private static void swipeUp(View view, float x, int steps) {
        // The drag starts at y = 400 and moves 30 px up every 10 ms, so 5 steps cover 150 px. No
        // ACTION_UP is sent, so the gesture stays open.
        long start = SystemClock.uptimeMillis();
        float y = 400;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
    }

    /**
     * Ends the gesture. Its position is 0,0 because the test only checks what happens after the
     * release.
     */
    private static void release(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void playerSwipesSetVolumeAndBrightnessAndTheEndClosesIt() {
        ActivityController<VideoPlayerActivity> controller = player();
        VideoPlayerActivity activity = controller.get();
        // The first child of the player layout is the view that receives the swipes.
        View surface = ((android.view.ViewGroup) activity.findViewById(R.id.videoPlayer)).getChildAt(0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);

        // A 150 px swipe near the right edge raises music volume by exactly one step and shows the
        // new level.
        swipeUp(surface, width - 5, 5);
        TextView volumeText = activity.findViewById(R.id.volumeText);
        assertEquals(View.VISIBLE, volumeText.getVisibility());
        assertEquals(before + 1, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        assertEquals("" + (before + 1), volumeText.getText().toString());
        release(surface);
        assertEquals(View.GONE, volumeText.getVisibility());

        // brightness steps start from the screen's level: 102 of 255 is 12 of 30
        android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 102);
        // The same 150 px swipe near the left edge moves brightness from 12 to 14 of 30, and the
        // window's brightness is expected near 14.5 / 30.
        swipeUp(surface, 5, 5);
        TextView brightnessText = activity.findViewById(R.id.brightnessText);
        assertEquals("14", brightnessText.getText().toString());
        assertEquals(14.5f / 30, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        release(surface);
        assertEquals(View.GONE, brightnessText.getVisibility());

        // Pause keeps the position for the next prepare, which seeks there without playing
        VideoView video = activity.findViewById(R.id.videoView);
        video.seekTo(12_000);
        controller.pause();
        assertFalse(video.isPlaying());
        // Seeking to 0 before preparing again shows that the 12 000 ms comes from what pause kept,
        // not from the view's own position.
        video.seekTo(0);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(12_000, video.getCurrentPosition());
        assertFalse(video.isPlaying());

        // Completion of the clip finishes the activity.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(activity.isFinishing());
    }
}
