/*
 * Inflates activity_video_player without a parent, then finds the player view and the brightness
 * and volume labels once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midatec.imageresizer.R;
import com.midatec.videoplayer.VideoPlayerView;

/** View binding of activity_video_player, as the build's view binding would generate it. */
public final class ActivityVideoPlayerBinding {
    private final View rootView;
    public final VideoPlayerView videoPlayer;
    public final TextView brightnessText;
    public final TextView volumeText;

    /**
     * The fields are final and set only here, so they always refer to the views of this one
     * inflation.
     */
    private ActivityVideoPlayerBinding(View rootView) {
        this.rootView = rootView;
        videoPlayer = rootView.findViewById(R.id.videoPlayer);
        brightnessText = rootView.findViewById(R.id.brightnessText);
        volumeText = rootView.findViewById(R.id.volumeText);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityVideoPlayerBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied against a container and
        // nothing is attached.
        return new ActivityVideoPlayerBinding(inflater.inflate(R.layout.activity_video_player, null, false));
    }
}
