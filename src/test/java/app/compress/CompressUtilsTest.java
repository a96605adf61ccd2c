/*
 * Pins CompressUtils duration, file-size and rounding helpers to exact output strings and numbers.
 */
package app.compress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressUtilsTest {

    @Test
    public void formatsDurations() {
        // Under one second gives "0"; from 1000 ms the mm:ss form starts.
        assertEquals("0", CompressUtils.formatDuration(999));
        assertEquals("00:01", CompressUtils.formatDuration(1000));
        assertEquals("02:05", CompressUtils.formatDuration(125_000));
        // 3,725,000 ms is 1 h 2 min 5 s; the hour is not zero-padded.
        assertEquals("1:02:05", CompressUtils.formatDuration(3_725_000));
    }

    @Test
    public void formatsFileSizes() {
        assertEquals("0", CompressUtils.formatFileSize(0));
        assertEquals("1,023 B", CompressUtils.formatFileSize(1023));
        assertEquals("1.5 KB", CompressUtils.formatFileSize(1536));
        assertEquals("2 MB", CompressUtils.formatFileSize(2 * 1024 * 1024));
    }

    @Test
    public void estimatesVideoSizesInMegabytes() {
        // 4,000,000 bit/s at 50% for 60 s, as the video sheet computes it
        assertEquals(14.31, CompressUtils.roundTo(CompressUtils.toMegabytes(2_000_000L * 60_000 / 1000), 2), 0);
        // Halves round up: 2.675 gives 2.68 and 2.5 gives 3.0.
        assertEquals(2.68, CompressUtils.roundTo(2.675, 2), 0);
        assertEquals(3.0, CompressUtils.roundTo(2.5, 0), 0);
    }
}
