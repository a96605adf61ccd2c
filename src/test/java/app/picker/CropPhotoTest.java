/*
 * Runs the crop flow. In crop mode, tapping a photo starts the cropper for a result instead of
 * selecting it, and a cancelled result changes nothing. A real CropImageActivity run then writes a
 * 320x240 JPEG into the compressed directory. Feeding that result back to the picker records a
 * history row, finishes the picker and starts ProcessActivity, whose list then shows the crop.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.compress.CompressUtils;

import com.cynenix.activity.FileSelectActivity;
import com.cynenix.activity.ProcessActivity;
import com.midatec.imageresizer.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class CropPhotoTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.clearCompressed();
        photo = Host.jpeg("DCIM/Camera/photo.jpg", 400, 300, 1_000_000_000L);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void cropsAPhotoIntoTheCompressedFiles() throws Exception {
        FileSelectActivity picker = CompressPhotosTest.openPicker(true, true);
        RecyclerView photos = CompressPhotosTest.openFolder(picker, "Camera (1)");
        Toolbar toolbar = picker.findViewById(R.id.my_awesome_toolbar);
        // Crop mode handles one photo per tap, and select-all is hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.clh_selectall).isVisible());

        Host.cell(photos, 0).findViewById(R.id.parent_layout).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // A for-result start is also recorded as a plain start. Taking it here empties that queue,
        // so the later null check only sees starts caused by the cancel.
        assertEquals(crop.intent, shadowOf(picker).getNextStartedActivity());

        // a cancelled crop changes nothing
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // After a cancel the picker stays put: nothing new is started and no history row is
        // written.
        Host.idle();
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(0, Host.history(picker).size());

        // The same intent then drives a real cropper so its output can be fed back to the picker.
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        // The image loads asynchronously, so the test waits until the crop view has a drawable
        // before pressing Crop.
        Host.waitFor(() -> cropperLoaded(cropper.get()));
        Host.withText(cropper.get().getWindow().getDecorView(), "Crop").performClick();
        Host.waitFor(() -> cropper.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).getResultCode());
        Intent result = shadowOf(cropper.get()).getResultIntent();
        // The result's URI names the output file, which must sit in the compressed directory with
        // a digits-only .jpg name.
        File cropped = new File(CropImage.getActivityResult(result).getUri().getPath());
        assertEquals(new File(CompressUtils.compressedDirectory), cropped.getParentFile());
        assertTrue(cropped.getName().matches("\\d+\\.jpg"));
        Host.BitmapFactoryBounds size = new Host.BitmapFactoryBounds(cropped);
        assertEquals("320x240", size.width + "x" + size.height);

        // Returning the cropper's result to the picker records a row with the crop's size,
        // finishes the picker and starts the list.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, result);
        Host.waitFor(picker::isFinishing);
        assertEquals(Arrays.asList("file_id=" + cropped.getName() + " original_path=" + photo.getPath() + " original_size=" + photo.length()
                + " original_width=400 original_height=300 new_path=" + cropped.getPath() + " new_size=" + cropped.length()
                + " new_width=320 new_height=240"), Host.history(picker));
        Intent list = shadowOf(picker).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), list.getComponent().getClassName());

        // A fresh list shows the crop with the original's size and its own.
        ProcessActivity process = CompressedFilesTest.openList();
        assertEquals(Arrays.asList("Original\n" + CompressUtils.formatFileSize(photo.length()),
                "Now\n" + CompressUtils.formatFileSize(cropped.length())),
                Host.texts(Host.cell(process.findViewById(R.id.recyclerView), 0)));
    }

    private static boolean cropperLoaded(CropImageActivity activity) {
        // The cropper counts as loaded once the crop view found in its window has a drawable.
        return findCropView(activity.getWindow().getDecorView()).getDrawable() != null;
    }

    /**
     * Searches the view tree depth-first for the first CropImageView and returns null when there
     * is none.
     */
    private static ImageView findCropView(android.view.View view) {
        if (view instanceof com.theartofdev.edmodo.cropper.CropImageView) return (ImageView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ImageView found = findCropView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
