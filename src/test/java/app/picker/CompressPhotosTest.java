/*
 * Drives the photo flow end to end under Robolectric. The picker opens on a folder grid, a folder
 * opens onto its photos, and the chosen photos are sent to ProcessActivity. The results land in
 * the compressed directory, the history table and the results grid. The static helpers openPicker,
 * openFolder and folderLabels are shared with the video and crop tests. Each test relies on setUp
 * having installed Host and emptied the compressed directory first. Output checks sort both sides
 * because listFiles gives no fixed order.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class CompressPhotosTest {
    /**
     * Recreated in setUp for every test.
     */
    private File small, large, other;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.clearCompressed();
        // The timestamps set the order: small (3e9) is newer than other (2e9), which is newer than
        // large (1e9). The Camera folder therefore lists small before large.
        small = Host.jpeg("DCIM/Camera/small.jpg", 400, 300, 3_000_000_000L);
        large = Host.jpeg("DCIM/Camera/large.jpg", 800, 600, 1_000_000_000L);
        other = Host.jpeg("Pictures/Shots/other.jpg", 300, 200, 2_000_000_000L);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** FileSelectActivity as the home button starts it, showing the folder grid. */
    static FileSelectActivity openPicker(boolean photos, boolean crop) throws Exception {
        // The first extra chooses the photo listing (true here, false in the video tests) and the
        // second turns on crop mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class)
                .putExtra("is_compress_photo", photos).putExtra("is_crop_image", crop);
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Folder loading finishes after setup() returns, so the helper waits until the grid has an
        // adapter before anyone reads it.
        Host.waitFor(() -> grid.getAdapter() != null);
        return activity;
    }

    /** Taps the cover of the folder cell that shows the label, opening the folder's grid. */
    static RecyclerView openFolder(FileSelectActivity activity, String label) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = Host.cell(grid, i);
            if (Host.texts(cell).contains(label)) {
                // The click goes to the cover image rather than the cell. After idling, the grid
                // is looked up again so the caller gets the view that now shows the folder's
                // contents.
                cell.findViewById(R.id.imageview1).performClick();
                Host.idle();
                return activity.findViewById(R.id.recyclerView);
            }
        }
        // The message lists every label found, for example [Camera (2), Shots (1)], so a wrong
        // label is easy to spot.
        throw new AssertionError("no folder " + label + " in " + folderLabels(activity));
    }

    static List<String> folderLabels(FileSelectActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        List<String> labels = new ArrayList<>();
        // Flattens every text of every cell into one list, so a cell with several texts
        // contributes several entries.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) labels.addAll(Host.texts(Host.cell(grid, i)));
        return labels;
    }

    private static List<String> cellTexts(RecyclerView grid) {
        List<String> texts = new ArrayList<>();
        // Produces one string per cell with its texts joined by spaces, for example "(400 x 300) "
        // followed by the formatted file size.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) texts.add(String.join(" ", Host.texts(Host.cell(grid, i))));
        return texts;
    }

    /**
     * Clicks the row carrying the label in the latest dialog, then idles the main looper so the
     * click's effects have run before the caller checks them.
     */
    private static Dialog tapRow(String label) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        Host.withText(sheet.getWindow().getDecorView(), label).performClick();
        Host.idle();
        return sheet;
    }

    @Test
    public void compressesTheChosenPhotosAndListsTheResults() throws Exception {
        FileSelectActivity picker = openPicker(true, false);
        assertEquals("Gallery", picker.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Camera (2)", "Shots (1)"), folderLabels(picker));

        RecyclerView photos = openFolder(picker, "Camera (2)");
        assertEquals("Select to resize", picker.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("(400 x 300) " + CompressUtils.formatFileSize(small.length()),
                "(800 x 600) " + CompressUtils.formatFileSize(large.length())), cellTexts(photos));

        // With nothing selected, pressing compress only shows a toast and no sheet opens.
        picker.findViewById(R.id.compress_button).performClick();
        assertEquals("Select item first", ShadowToast.getTextOfLatestToast());

        Host.cell(photos, 0).findViewById(R.id.parent_layout).performClick();
        Host.cell(photos, 1).findViewById(R.id.parent_layout).performClick();
        assertEquals("2 items selected", picker.getSupportActionBar().getSubtitle().toString());

        picker.findViewById(R.id.compress_button).performClick();
        // The sheet's options are read from the root view of the dialog that contains
        // resize_25_percent.
        assertEquals(Arrays.asList("Compress 25%", "Compress 40%", "Compress 50%", "Compress 75%", "Custom percent", "Custom size"),
                Host.texts(ShadowDialog.getLatestDialog().findViewById(R.id.resize_25_percent).getRootView()));
        tapRow("Compress 50%");
        // The intent carries the whole job: the percent, the type index and the photo flag. The
        // picker closes once the intent is sent.
        Intent start = shadowOf(picker).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(50, start.getIntExtra("selected_value", 0));
        assertEquals(0, start.getIntExtra("selected_type", -1));
        assertTrue(start.getBooleanExtra("is_compress_photo", false));
        assertTrue(picker.isFinishing());

        // The captured intent is replayed into a real ProcessActivity, whose first visible text is
        // the preparing stage.
        ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class, start).setup().get();
        assertEquals("Preparing to compress", Host.texts(process.findViewById(R.id.frameContainer)).get(0));
        // Waits until compression is done, meaning the results fragment is current and the loading
        // bar is gone.
        Host.waitFor(() -> process.currentFragment instanceof ResizedImagesFragment
                && process.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        assertEquals("Compressed files", process.getSupportActionBar().getTitle().toString());
        assertEquals("2 items", process.getSupportActionBar().getSubtitle().toString());

        File[] outputs = new File(CompressUtils.compressedDirectory).listFiles();
        assertEquals(2, outputs.length);
        List<String> sizes = new ArrayList<>();
        List<String> expectedRows = new ArrayList<>();
        List<String> expectedCells = new ArrayList<>();
        for (File output : outputs) {
            Host.BitmapFactoryBounds bounds = new Host.BitmapFactoryBounds(output);
            sizes.add(bounds.width + "x" + bounds.height);
            // Outputs are half the size of their originals, so a width of 200 can only come from
            // the 400x300 photo. The 800x600 photo becomes 400x300.
            File original = bounds.width == 200 ? small : large;
            expectedRows.add("file_id=" + output.getName() + " original_path=" + original.getPath() + " original_size=" + original.length()
                    + " original_width=" + (original == small ? "400 original_height=300" : "800 original_height=600")
                    + " new_path=" + output.getPath() + " new_size=" + output.length()
                    + " new_width=" + bounds.width + " new_height=" + bounds.height);
            expectedCells.add("Original\n" + CompressUtils.formatFileSize(original.length())
                    + " Now\n" + CompressUtils.formatFileSize(output.length()));
        }
        // Sizes, history rows and cell texts are all sorted before comparing, because the order of
        // the output files is not fixed.
        sizes.sort(null);
        assertEquals(Arrays.asList("200x150", "400x300"), sizes);
        List<String> rows = Host.history(process);
        rows.sort(null);
        expectedRows.sort(null);
        assertEquals(expectedRows, rows);

        List<String> cells = cellTexts(process.findViewById(R.id.recyclerView));
        cells.sort(null);
        expectedCells.sort(null);
        assertEquals(expectedCells, cells);
    }

    @Test
    public void noFoldersShowAnEmptyGrid() throws Exception {
        // Passing false, as the video tests do, lists videos. setUp created only JPEGs, so the
        // grid must be empty yet still visible.
        FileSelectActivity picker = openPicker(false, false);
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.recyclerView).getVisibility());
    }
}
