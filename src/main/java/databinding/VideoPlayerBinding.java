/*
 * Binds the video_player layout: it inflates detached, then finds sixteen views by id in one pass
 * and keeps them in public final fields. Each field's declared type decides the cast, so a view of
 * another class under that id fails here with a ClassCastException rather than later.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.midatec.imageresizer.R;

/** View binding of video_player, as the build's view binding would generate it. */
public final class VideoPlayerBinding {
    private final View rootView;
    public final VideoView videoView;
    public final ImageView audioImage;
    public final TextView audioTitle;
    public final ImageView overlayPreviousButton;
    public final ImageView overlayNextButton;
    /**
     * mediaControls and bottomBar are typed as plain View, so only calls that every View supports,
     * such as visibility or animation, work on them without a cast.
     */
    public final View mediaControls;
    public final ImageView lockButton;
    public final View bottomBar;
    public final TextView currentTimeText;
    public final SeekBar seekBar;
    public final TextView durationText;
    public final ImageView previousButton;
    public final ImageView rewindButton;
    public final ImageView playPauseButton;
    public final ImageView forwardButton;
    public final ImageView nextButton;

    /**
     * Lookups happen once; an id missing from the layout gives a null field, not an error, and the
     * failure shows only when that field is used.
     */
    private VideoPlayerBinding(View rootView) {
        this.rootView = rootView;
        videoView = rootView.findViewById(R.id.videoView);
        audioImage = rootView.findViewById(R.id.audioImage);
        audioTitle = rootView.findViewById(R.id.audioTitle);
        overlayPreviousButton = rootView.findViewById(R.id.overlayPreviousButton);
        overlayNextButton = rootView.findViewById(R.id.overlayNextButton);
        mediaControls = rootView.findViewById(R.id.mediaControls);
        lockButton = rootView.findViewById(R.id.lockButton);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        currentTimeText = rootView.findViewById(R.id.currentTimeText);
        seekBar = rootView.findViewById(R.id.seekBar);
        durationText = rootView.findViewById(R.id.durationText);
        previousButton = rootView.findViewById(R.id.previousButton);
        rewindButton = rootView.findViewById(R.id.rewindButton);
        playPauseButton = rootView.findViewById(R.id.playPauseButton);
        forwardButton = rootView.findViewById(R.id.forwardButton);
        nextButton = rootView.findViewById(R.id.nextButton);
    }

    public View getRoot() {
        return rootView;
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater) {
        // Detached inflate: nothing is shown until the caller sets getRoot() as content or adds it
        // to a parent.
        return new VideoPlayerBinding(inflater.inflate(R.layout.video_player, null, false));
    }
}
