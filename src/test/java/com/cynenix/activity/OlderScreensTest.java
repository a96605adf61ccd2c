/*
 * Robolectric tests for the grid screens. One checks the folder grid and how it passes a result
 * up. One covers the photo grid with its selection, sorting and resize at half size. The rest
 * cover the resized-photos grid with its viewing, sharing, deleting and replacing of originals.
 * `setUp` seeds three photos in two folders. The helper `start` builds a screen and waits for its
 * grid adapter, and the other helpers read and click cells through that adapter. Confirmations go
 * through `yes`, which checks the latest dialog's message before pressing its positive button.
 */
package com.cynenix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import app.compress.CompressUtils;

import com.midatec.imageresizer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * The two Camera photos, kept so the tests can compare their paths, sizes and bytes.
     */
    private File small, large;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.clearCompressed();
        // small is the newest and large the oldest. other goes to a second folder, so the gallery
        // lists "Camera (2)" and "Shots (1)".
        small = Host.jpeg("DCIM/Camera/small.jpg", 400, 300, 3_000_000_000L);
        large = Host.jpeg("DCIM/Camera/large.jpg", 800, 600, 1_000_000_000L);
        Host.jpeg("Pictures/Shots/other.jpg", 300, 200, 2_000_000_000L);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Builds and sets up the screen, then polls until its grid has an adapter, so callers can read
     * cells right away.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        GridView grid = activity.findViewById(R.id.imageGrid);
        Host.waitFor(() -> grid.getAdapter() != null);
        return activity;
    }

    /**
     * Joins each cell's texts with spaces, giving one comparable string per cell in adapter order.
     */
    private static List<String> cells(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(String.join(" ", Host.texts(cell(grid, i))));
        return out;
    }

    /**
     * Asks the adapter for a fresh view with no view to reuse, so it reflects the current data and
     * selection state rather than what is on screen.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Sends an item click for `position` with id 0 and the freshly built view.
     */
    private static void click(GridView grid, int position) {
        grid.performItemClick(cell(grid, position), position, 0);
    }

    private static void yes(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the "Resized…" dialog the message is the first text; in the other dialogs it is the
        // second.
        assertEquals(message, Host.texts(dialog.getWindow().getDecorView()).get(message.startsWith("Resized") ? 0 : 1));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void folderGridOpensAFolderAndPassesItsResultUp() throws Exception {
        ImageListActivity folders = start(ImageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class));
        assertEquals("Gallery", folders.getSupportActionBar().getTitle().toString());
        GridView grid = folders.findViewById(R.id.imageGrid);
        assertEquals(Arrays.asList("Camera (2)", "Shots (1)"), cells(grid));

        // Tapping the folder image opens the photo grid for a result, passing the folder name and
        // its list of two photos.
        cell(grid, 0).findViewById(R.id.imageview1).performClick();
        ShadowActivity.IntentForResult open = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(ImageChildListActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("Camera", open.intent.getStringExtra("foldername"));
        assertEquals(2, ((List<?>) open.intent.getSerializableExtra("childlist")).size());

        // Result code 1987 coming back is passed on as this screen's own result, and the screen
        // finishes.
        shadowOf(folders).receiveResult(open.intent, 1987, new Intent());
        assertEquals(1987, shadowOf(folders).getResultCode());
        assertTrue(folders.isFinishing());
    }

    @Test
    public void folderPhotosAreSelectedSortedAndResized() throws Exception {
        ImageListActivity folders = start(ImageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class));
        GridView folderGrid = folders.findViewById(R.id.imageGrid);
        cell(folderGrid, 0).findViewById(R.id.imageview1).performClick();
        Intent open = shadowOf(folders).getNextStartedActivityForResult().intent;

        ImageChildListActivity photos = start(ImageChildListActivity.class, open);
        GridView grid = photos.findViewById(R.id.imageGrid);
        // The default order is newest first, so small comes before large, each with its formatted
        // file size.
        assertEquals(Arrays.asList("(400 x 300) " + CompressUtils.formatFileSize(small.length()),
                "(800 x 600) " + CompressUtils.formatFileSize(large.length())), cells(grid));
        Host.tapMenu(photos, R.id.clh_sort);
        // Choice 1 sorts by size and is stored under "sort_value", so large moves to the top.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals(1, photos.preferences.getInt("sort_value", 0));
        assertTrue(cells(grid).get(0).startsWith("(800 x 600)"));

        // The handler is called directly with a null view. With nothing selected it only shows a
        // toast.
        photos.button50Clicked(null);
        assertEquals("You haven't select any image", ShadowToast.getTextOfLatestToast());
        // Here the selection count goes to the title, not the subtitle. The second select-all tap
        // clears everything again before one photo is clicked.
        Host.tapMenu(photos, R.id.clh_selectall);
        assertEquals("2 items selected", photos.getSupportActionBar().getTitle().toString());
        Host.tapMenu(photos, R.id.clh_selectall);
        // After the size sort, cell 0 is large, so that is the photo being resized.
        click(grid, 0);
        assertTrue(((CheckBox) cell(grid, 0).findViewById(R.id.multiselect_indicatorImg)).isChecked());
        assertEquals("1 items selected", photos.getSupportActionBar().getTitle().toString());

        photos.button50Clicked(null);
        yes("1 items selected, click yes to resize selected images");
        // The resize has finished once a showing dialog's first text starts with "Resized".
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0).startsWith("Resized"));
        File[] outputs = new File(CompressUtils.compressedDirectory).listFiles();
        assertEquals(1, outputs.length);
        // The 800-px-wide large photo becomes 400 px wide, half its size. Its history entry
        // records both paths, sizes and dimensions.
        assertEquals(400, new Host.BitmapFactoryBounds(outputs[0]).width);
        assertEquals(Arrays.asList("file_id=" + outputs[0].getName() + " original_path=" + large.getPath() + " original_size=" + large.length()
                + " original_width=800 original_height=600 new_path=" + outputs[0].getPath() + " new_size=" + outputs[0].length()
                + " new_width=400 new_height=300"), Host.history(photos));
        // After the resize the title returns to "Select to resize". Answering yes to view the
        // result sets code 1987 and finishes.
        assertEquals("Select to resize", photos.getSupportActionBar().getTitle().toString());
        yes("Resized images stored in " + CompressUtils.compressedDirectory + ".\n\nWant to view right now?");
        assertEquals(1987, shadowOf(photos).getResultCode());
        assertTrue(photos.isFinishing());
    }

    @Test
    public void resizedPhotosAreListedDeletedReplacedAndShared() throws Exception {
        // Makes resized copies at 50 with the times given, so smallOut (3 000 000 000) is newer.
        // Its bytes of largeOut are kept to check the replace later.
        File smallOut = Host.compressed(RuntimeEnvironment.getApplication(), small, 50, 3_000_000_000L);
        File largeOut = Host.compressed(RuntimeEnvironment.getApplication(), large, 50, 2_000_000_000L);
        byte[] compressed = Files.readAllBytes(largeOut.toPath());
        ResizedImagesActivity screen = start(ResizedImagesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResizedImagesActivity.class));
        GridView grid = screen.findViewById(R.id.imageGrid);
        // The title counts the resized photos, and the poll waits for the list to load.
        Host.waitFor(() -> "Resized photos(2)".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
        assertEquals(Arrays.asList("Location : " + CompressUtils.compressedDirectory), Host.texts(screen.findViewById(R.id.path_text)));
        // Each cell pairs the original's dimensions and size with the resized ones. Cell 0 is the
        // newer small copy, 400 x 300 halved to 200 x 150.
        assertEquals("Previous\n(400 x 300)\n" + CompressUtils.formatFileSize(small.length()) + " Now\n(200 x 150)\n"
                + CompressUtils.formatFileSize(smallOut.length()), cells(grid).get(0));

        // Outside edit mode a tap opens the viewer at the tapped position.
        click(grid, 1);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));

        screen.shareClick(null);
        assertEquals("You haven't select any image", ShadowToast.getTextOfLatestToast());
        // The edit menu turns on selection, so the next tap selects a cell instead of opening it.
        // The confirmed share is wrapped in a chooser around `ACTION_SEND_MULTIPLE`.
        Host.tapMenu(screen, R.id.menu_edit);
        click(grid, 0);
        screen.shareClick(null);
        yes("Do you want to share 1 items?");
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());

        // A long press selects cell 0 for deletion. Only the resized copy is removed, and the
        // original small photo stays.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 0), 0, 0);
        screen.deleteClick(null);
        yes("Do you want to delete 1 items?");
        Host.waitFor(() -> "Resized photos(1)".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
        assertFalse(smallOut.exists());
        assertTrue(small.exists());

        // The one cell left is large's copy. Replacing writes its bytes over the original and
        // empties the list, and no history entries remain afterwards.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 0), 0, 0);
        screen.replaceClicked(null);
        yes("1 photos selected, Want to replace original photos?");
        Host.waitFor(() -> "Resized photos(0)".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
        assertEquals("1 items replaced", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(compressed, Files.readAllBytes(large.toPath()));
        assertEquals(0, Host.history(screen).size());
    }

    @Test
    public void replaceOnAPhoneWithACardSkipsAFileWithoutHistory() throws Exception {
        // A copy placed straight into the output folder has no history entry.
        File stray = new File(CompressUtils.compressedDirectory, "stray.jpg");
        stray.getParentFile().mkdirs();
        Files.copy(small.toPath(), stray.toPath());
        // The "storage_test_root" preference points the screen at a card path, so the replace runs
        // on the card branch.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("storage_test_root", Host.external("mnt/card").getPath()).commit();
        ResizedImagesActivity screen = start(ResizedImagesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResizedImagesActivity.class));
        GridView grid = screen.findViewById(R.id.imageGrid);
        Host.waitFor(() -> "Resized photos(1)".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 0), 0, 0);
        screen.replaceClicked(null);
        yes("1 photos selected, Want to replace original photos?");
        // On that branch the stray file is skipped: the toast reports 0 replaced and the copy
        // stays in place.
        Host.waitFor(() -> "0 items replaced".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stray.exists());
    }
}
