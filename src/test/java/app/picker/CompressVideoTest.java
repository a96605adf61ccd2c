/*
 * Covers the video flow. Tapping a clip opens the quality sheet directly, with a size estimate for
 * each option. ProcessActivity then transcodes the clip into a single ve_compress_ file, which is
 * checked with ffprobe and against the source bitrate. Two further tests use a copy that the sheet
 * estimates at zero and a three-byte file the transcoder cannot read. The picker helpers come from
 * CompressPhotosTest and the list flow matches CompressedFilesTest.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.compress.CompressUtils;

import com.cynenix.activity.FileSelectActivity;
import com.cynenix.activity.ProcessActivity;
import com.midatec.imageresizer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class CompressVideoTest {
    /**
     * clip gets the later timestamp, so it is the first cell of the Clips folder.
     */
    private File clip, other;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.clearCompressed();
        // A three-second clip, which matches the 00:03 shown in its cell and the 3000 ms used for
        // the estimates.
        clip = Host.video("Movies/Clips/clip.mp4", 3, 1500);
        clip.setLastModified(2_000_000_000L);
        other = Host.video("Movies/Clips/other.mp4", 2, 400);
        other.setLastModified(1_000_000_000L);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Rebuilds the sheet's estimate text. The bitrate share is truncated to int before it is
     * multiplied by the long duration, and that product divided by 1000 goes to toMegabytes,
     * rounded to two places. For example, bitrate 1000 with share 0.1 gives (int) 100, times 3000,
     * divided by 1000, which is 300.
     */
    private static String estimate(long bitrate, long durationMs, float share) {
        return CompressUtils.roundTo(CompressUtils.toMegabytes((int) (bitrate * share) * durationMs / 1000), 2) + "MB approx";
    }

    @Test
    public void compressesAVideoAtTheChosenQuality() throws Exception {
        FileSelectActivity picker = CompressPhotosTest.openPicker(false, false);
        assertEquals(Arrays.asList("Clips (2)"), CompressPhotosTest.folderLabels(picker));
        RecyclerView videos = CompressPhotosTest.openFolder(picker, "Clips (2)");
        // In video mode the bottom compress bar and select-all are hidden, because one tap on a
        // clip goes straight to the sheet.
        assertEquals(View.GONE, picker.findViewById(R.id.compress_parent).getVisibility());
        assertTrue(!((Toolbar) picker.findViewById(R.id.my_awesome_toolbar)).getMenu().findItem(R.id.clh_selectall).isVisible());
        View cell = Host.cell(videos, 0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.video_icon).getVisibility());
        assertEquals(Arrays.asList("00:03", CompressUtils.formatFileSize(clip.length())), Host.texts(cell));

        cell.findViewById(R.id.parent_layout).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.resize_25_percent).getRootView();
        // The expected estimates are derived from the bitrate Host reads from the clip, so they
        // follow whatever the fixture encodes.
        long bitrate = Host.bitrate(clip);
        long duration = 3000;
        assertEquals(Arrays.asList("Compress 10%  (Low)\n" + estimate(bitrate, duration, 0.1f),
                "Compress 20%  (Normal)\n" + estimate(bitrate, duration, 0.2f),
                "Compress 30%  (Medium)\n" + estimate(bitrate, duration, 0.3f),
                "Compress 50%  (HD)\n" + estimate(bitrate, duration, 0.5f), "Custom percent"), Host.texts(sheet));
        // The label is matched in full, estimate line included, because each option is a single
        // text.
        Host.withText(sheet, "Compress 50%  (HD)\n" + estimate(bitrate, duration, 0.5f)).performClick();
        Host.idle();
        Intent start = shadowOf(picker).getNextStartedActivity();
        assertEquals(50, start.getIntExtra("selected_value", 0));
        // Uses true as the default, so this check fails unless the intent explicitly carries
        // false.
        assertEquals(false, start.getBooleanExtra("is_compress_photo", true));

        ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class, start).setup().get();
        List<String> seen = new ArrayList<>();
        // Each poll records the first visible text only when it is new, which captures the stages
        // in the order they appear. Only the first three are asserted, since later texts may
        // follow.
        Host.waitFor(() -> {
            List<String> texts = Host.texts(process.findViewById(R.id.frameContainer));
            if (!texts.isEmpty() && !seen.contains(texts.get(0))) seen.add(texts.get(0));
            return process.currentFragment instanceof ResizedImagesFragment
                    && process.findViewById(R.id.loading_bar).getVisibility() == View.GONE;
        });
        assertEquals(Arrays.asList("Preparing to compress", "Compressing", "Compress finished"), seen.subList(0, 3));

        File[] outputs = new File(CompressUtils.compressedDirectory).listFiles();
        assertEquals(1, outputs.length);
        File output = outputs[0];
        // The output name must be ve_compress_ plus digits. ffprobe must then report a video
        // stream, and the new bitrate must be below the source's.
        assertTrue(output.getName().matches("ve_compress_\\d+\\.mp4"));
        assertTrue(Host.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", output.getPath()).contains("video"));
        assertTrue(Host.bitrate(output) < bitrate);
        // Video rows store 0 for every width and height.
        assertEquals(Arrays.asList("file_id=" + output.getName() + " original_path=" + clip.getPath() + " original_size=" + clip.length()
                + " original_width=0 original_height=0 new_path=" + output.getPath() + " new_size=" + output.length()
                + " new_width=0 new_height=0"), Host.history(process));

        View entry = Host.cell(process.findViewById(R.id.recyclerView), 0);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.video_icon).getVisibility());
        assertEquals(Arrays.asList("Original\n" + CompressUtils.formatFileSize(clip.length()),
                "Now\n" + CompressUtils.formatFileSize(output.length())), Host.texts(entry));
        // Tapping a video result hands the file URI to an external player rather than the image
        // viewer.
        entry.findViewById(R.id.parent_layout).performClick();
        Intent play = shadowOf(process).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(output), play.getData());
    }

    @Test
    public void aVideoWithoutBitrateOrDurationStillCompresses() throws Exception {
        // A copy placed in its own Bare folder. The sheet offers it with a 0.0MB estimate, so the
        // option must be matched with that text.
        File bare = Host.external("Movies/Bare/bare.mp4");
        bare.getParentFile().mkdirs();
        Files.copy(clip.toPath(), bare.toPath());
        FileSelectActivity picker = CompressPhotosTest.openPicker(false, false);
        Host.cell(CompressPhotosTest.openFolder(picker, "Bare (1)"), 0).findViewById(R.id.parent_layout).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.resize_25_percent).getRootView();
        Host.withText(sheet, "Compress 50%  (HD)\n0.0MB approx").performClick();
        Host.idle();
        ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Here only reaching the results fragment and producing one output file are required.
        Host.waitFor(() -> process.currentFragment instanceof ResizedImagesFragment);
        assertEquals(1, new File(CompressUtils.compressedDirectory).listFiles().length);
    }

    @Test
    public void aVideoTheTranscoderCannotReadEndsTheScreen() throws Exception {
        File broken = Host.external("Movies/Broken/broken.mp4");
        broken.getParentFile().mkdirs();
        // Three bytes are not a readable video. The process screen must finish on its own and
        // write no history row.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        FileSelectActivity picker = CompressPhotosTest.openPicker(false, false);
        Host.cell(CompressPhotosTest.openFolder(picker, "Broken (1)"), 0).findViewById(R.id.parent_layout).performClick();
        Host.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Compress 50%  (HD)\n0.0MB approx").performClick();
        Host.idle();
        ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        Host.waitFor(process::isFinishing);
        assertEquals(0, Host.history(process).size());
    }
}
