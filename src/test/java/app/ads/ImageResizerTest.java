/*
 * Each test clears the compressed folder and starts from a 400x300 JPEG in DCIM. The size helper
 * checks that a result's size, width and height match the file at its path, then returns "WxH", so
 * each assertion also checks the metadata.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.media.ExifInterface;

import app.compress.CompressUtils;
import app.model.ImageEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ImageResizerTest {
    private String photo;

    @Before
    public void setUp() throws Exception {
        Host.clearCompressed();
        photo = Host.jpeg("DCIM/photo.jpg", 400, 300, 1_000_000_000L).getPath();
    }

    /**
     * Reads the bounds of the file at result.getPath() and compares them and its length with the
     * result's fields.
     */
    private static String size(ImageEntry result) {
        Host.BitmapFactoryBounds bounds = new Host.BitmapFactoryBounds(new File(result.getPath()));
        assertEquals(new File(result.getPath()).length(), result.getSize());
        assertEquals(bounds.width, result.getWidth());
        assertEquals(bounds.height, result.getHeight());
        return bounds.width + "x" + bounds.height;
    }

    @Test
    public void resultDescribesTheNewFileInTheOutputFolder() {
        ImageEntry result = ImageResizer.resizeImage(photo, 50, ImageResizer.ResizeType.PERCENTAGE);
        // The result's path is its name inside CompressUtils.compressedDirectory.
        assertEquals(new File(CompressUtils.compressedDirectory, result.getName()).getPath(), result.getPath());
        assertEquals("200x150", size(result));
    }

    @Test
    public void sizesFollowTheTypeAndTheAspectRatio() throws Exception {
        // at most half the width: sampled decode; above half: scaled decode
        assertEquals("100x75", size(ImageResizer.resizeImage(photo, 100, ImageResizer.ResizeType.WIDTH)));
        // HEIGHT 150 on 400x300 keeps the aspect ratio: width 150 * 400 / 300 = 200.
        assertEquals("200x150", size(ImageResizer.resizeImage(photo, 150, ImageResizer.ResizeType.HEIGHT)));
        // 75 percent of 400x300 is 300x225.
        assertEquals("300x225", size(ImageResizer.resizeImage(photo, 75, ImageResizer.ResizeType.PERCENTAGE)));
        String big = Host.jpeg("DCIM/big.jpg", 1600, 1200, 1_000_000_000L).getPath();
        // 25 percent of 1600x1200 is 400x300.
        assertEquals("400x300", size(ImageResizer.resizeImage(big, 25, ImageResizer.ResizeType.PERCENTAGE)));
    }

    @Test
    public void exifRotationIsApplied() throws Exception {
        ExifInterface exif = new ExifInterface(photo);
        // Orientation is set to a 90-degree turn before the resize runs.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // Half of 400x300 is 200x150, and the turn swaps the sides to 150x200.
        assertEquals("150x200", size(ImageResizer.resizeImage(photo, 50, ImageResizer.ResizeType.PERCENTAGE)));
    }
}
