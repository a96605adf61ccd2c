/*
 * Inflates activity_cropper without a parent, then finds its toolbar, progress bar and crop view
 * once by id and keeps them in public final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.midatec.imageresizer.R;
import com.theartofdev.edmodo.cropper.CropImageView;

/** View binding of activity_cropper, as the build's view binding would generate it. */
public final class ActivityCropperBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final ProgressBar progressBar;
    public final CropImageView cropImageView;

    /**
     * Each lookup runs once here; an id missing from the layout leaves its field null, because
     * findViewById returns null.
     */
    private ActivityCropperBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        progressBar = rootView.findViewById(R.id.progressBar);
        cropImageView = rootView.findViewById(R.id.cropImageView);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityCropperBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root, unattached until
        // the caller adds it, for example through setContentView(getRoot()).
        return new ActivityCropperBinding(inflater.inflate(R.layout.activity_cropper, null, false));
    }
}
