/*
 * Robolectric tests that drive the photo picker and the process screen through their real views:
 * sorting, selection, Back and Up navigation, recreation, the custom resize dialogs and cancelling
 * a running job. Each test starts the same way. `setUp` prepares the host, seeds two photos and
 * opens their folder, and the tests then read and click the shared `photos` list. The helpers
 * `dimensions`, `sortBy` and `customDialog` each need that folder to be open already.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cynenix.activity.FileSelectActivity;
import com.cynenix.activity.ProcessActivity;
import com.midatec.imageresizer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.compress.CompressUtils;
import app.model.ImageInfo;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerRulesTest {
    /**
     * The picker opened in `setUp`; the test methods tap its menu and read its action bar and
     * preferences.
     */
    private FileSelectActivity picker;
    /**
     * The opened folder's photo list, looked up once in `setUp`; every cell read or click in the
     * tests goes through it.
     */
    private RecyclerView photos;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.clearCompressed();
        // The newer photo is the smaller one and the older photo the larger one, so date order and
        // size order are opposite and a sort test can tell them apart.
        Host.jpeg("DCIM/Camera/newer-small.jpg", 400, 300, 3_000_000_000L);
        Host.jpeg("DCIM/Camera/older-large.jpg", 800, 600, 1_000_000_000L);
        picker = CompressPhotosTest.openPicker(true, false);
        // The label carries the count of the two photos seeded above.
        photos = CompressPhotosTest.openFolder(picker, "Camera (2)");
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Returns the first text of each cell, its "(w x h)" label, in adapter order, so a list
     * equality checks both the contents and the order.
     */
    private List<String> dimensions() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < photos.getAdapter().getItemCount(); i++) out.add(Host.texts(Host.cell(photos, i)).get(0));
        return out;
    }

    /**
     * Opens the sort dialog from the menu, clicks the list row at index `choice` in the newest
     * dialog, then idles the main looper so the new order is in place before the caller reads it.
     */
    private void sortBy(int choice) {
        Host.tapMenu(picker, R.id.clh_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(choice);
        Host.idle();
    }

    @Test
    public void sortsByDateOrSizeAndRemembersTheChoice() {
        // The default order is newest first, so the 400 x 300 photo (time 3 000 000 000) comes
        // before the 800 x 600 one (1 000 000 000).
        assertEquals(Arrays.asList("(400 x 300)", "(800 x 600)"), dimensions());
        sortBy(1);
        // The default of -1 lets this check fail if nothing was stored under "sort_value".
        assertEquals(1, picker.preferences.getInt("sort_value", -1));
        // Choice 1 sorts by size with the largest first.
        assertEquals(Arrays.asList("(800 x 600)", "(400 x 300)"), dimensions());
        sortBy(0);
        assertEquals(0, picker.preferences.getInt("sort_value", -1));
        assertEquals(Arrays.asList("(400 x 300)", "(800 x 600)"), dimensions());
    }

    @Test
    public void selectAllDetailsAndBack() {
        // With one photo already selected, select-all selects both. A second tap clears the
        // selection and the subtitle becomes empty, so the menu item toggles.
        Host.cell(photos, 0).findViewById(R.id.parent_layout).performClick();
        Host.tapMenu(picker, R.id.clh_selectall);
        assertEquals("2 items selected", picker.getSupportActionBar().getSubtitle().toString());
        Host.tapMenu(picker, R.id.clh_selectall);
        assertEquals("", picker.getSupportActionBar().getSubtitle().toString());

        Host.tapMenu(picker, R.id.clh_show_details);
        // Detail labels were visible while `dimensions` ran, and after this toggle the first cell
        // shows no text at all.
        assertEquals(new ArrayList<String>(), Host.texts(Host.cell(photos, 0)));

        // Back clears a selection first, then Up returns to the folders, then Back leaves
        Host.cell(photos, 1).findViewById(R.id.parent_layout).performClick();
        // Back with one photo selected only clears the selection and stays on the photo list.
        picker.onBackPressed();
        Host.idle();
        assertEquals("", picker.getSupportActionBar().getSubtitle().toString());
        assertTrue(picker.currentFragment instanceof ImageListFragment);
        // The Up button is found by its content description and clicked; the loop checks every
        // toolbar child.
        Toolbar toolbar = picker.findViewById(R.id.my_awesome_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if ("Navigate up".contentEquals(String.valueOf(toolbar.getChildAt(i).getContentDescription()))) toolbar.getChildAt(i).performClick();
        }
        Host.idle();
        assertTrue(picker.currentFragment instanceof FolderListFragment);
        // Up returned to the folder list without finishing the activity. Only the next Back
        // finishes it.
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void turningTheScreenOnThePhotosShowsTheFoldersAgain() throws Exception {
        // A second picker is built from the first one's intent so that its controller can recreate
        // it. The poll waits until the folder list has an adapter.
        ActivityController<FileSelectActivity> controller = Robolectric.buildActivity(FileSelectActivity.class, picker.getIntent()).setup();
        Host.waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getAdapter() != null);
        CompressPhotosTest.openFolder(controller.get(), "Camera (2)");
        // After recreation the screen shows the folder list again, not the photos that were open.
        controller.recreate();
        Host.waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals(Arrays.asList("Camera (2)"), CompressPhotosTest.folderLabels(controller.get()));
    }

    /**
     * Selects the first photo, taps compress, picks the dialog row whose text is `row`, fills in
     * the fields and confirms. It returns the next started activity, or null when the input was
     * rejected and nothing started.
     */
    private Intent customDialog(String row, String width, String height) {
        Host.cell(photos, 0).findViewById(R.id.parent_layout).performClick();
        picker.findViewById(R.id.compress_button).performClick();
        Host.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row).performClick();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The percent dialog has a single field, so `height` is unused on that path.
        if (row.equals("Custom percent")) {
            ((EditText) dialog.findViewById(R.id.percent_txt)).setText(width);
        } else {
            ((EditText) dialog.findViewById(R.id.width_txt)).setText(width);
            ((EditText) dialog.findViewById(R.id.height_txt)).setText(height);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // `getNextStartedActivity` removes the intent it returns, so each call only sees the start
        // caused by its own dialog.
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void customPercentTakesDigitsOnly() {
        // A negative and an empty percent both start nothing. "30" starts the job with value 30
        // and type 0.
        assertNull(customDialog("Custom percent", "-5", null));
        assertNull(customDialog("Custom percent", "", null));
        Intent start = customDialog("Custom percent", "30", null);
        assertEquals(30, start.getIntExtra("selected_value", 0));
        assertEquals(0, start.getIntExtra("selected_type", -1));
    }

    @Test
    public void customSizeUsesTheWidthElseTheHeight() {
        // Both fields empty shows the "Fields empty" toast. Height alone gives value 120 with type
        // 2. When both fields are filled the width wins, giving 100 with type 1.
        assertNull(customDialog("Custom size", "", ""));
        assertEquals("Fields empty", ShadowToast.getTextOfLatestToast());
        Intent byHeight = customDialog("Custom size", "", "120");
        assertEquals(120, byHeight.getIntExtra("selected_value", 0));
        assertEquals(2, byHeight.getIntExtra("selected_type", -1));
        Intent byWidth = customDialog("Custom size", "100", "120");
        assertEquals(100, byWidth.getIntExtra("selected_value", 0));
        assertEquals(1, byWidth.getIntExtra("selected_type", -1));
    }

    @Test
    public void backDuringTheWorkCancelsTheRest() throws Exception {
        // Three 1600 x 1200 photos give the job enough work for the cancel to land before any
        // photo is started.
        ArrayList<ImageInfo> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageInfo item = new ImageInfo();
            item.setPath(Host.jpeg("DCIM/Big/p" + i + ".jpg", 1600, 1200, 1_000_000_000L).getPath());
            items.add(item);
        }
        // The work list is handed over through the static `CompressUtils.items`, so it has to be
        // set before `ProcessActivity` is built.
        CompressUtils.items = items;
        Intent intent = new Intent(picker, ProcessActivity.class).putExtra("resize_files", "true").putExtra("selected_value", 50);
        ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
        // answered within the work's first 700 ms: no photo is started after it
        process.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel this process?", Host.texts(dialog.getWindow().getDecorView()).get(1));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(process::isFinishing);
        // `list()` returns null when the output folder does not exist, so either null or an empty
        // array means no output was written.
        String[] made = new File(CompressUtils.compressedDirectory).list();
        assertTrue(made == null || made.length == 0);
        assertEquals(0, Host.history(process).size());
    }
}
