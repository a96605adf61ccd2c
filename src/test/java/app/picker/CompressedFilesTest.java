/*
 * Exercises the compressed-files list that ProcessActivity shows when started without extras: its
 * ordering, selection mode, opening entries, and the share, delete and replace actions. This
 * includes replacing a file on a removable volume, which needs document-tree access first. setUp
 * fills the compressed directory with two half-size JPEGs and one placeholder video plus its
 * history row, and each test opens the list through openList. Entries appear newest first, so
 * index 0 is firstOut, 1 is secondOut and 2 is videoOut. Destructive actions are checked on both
 * the file system and the history table.
 */
package app.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.compress.CompressUtils;

import com.cynenix.activity.ImageViewerActivity;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import host.Host;
import host.HostDocuments;

@RunWith(RobolectricTestRunner.class)
public class CompressedFilesTest {
    /**
     * first and second are originals in DCIM/Camera, firstOut and secondOut are their outputs, and
     * videoOut is only 2048 zero bytes.
     */
    private File first, second, firstOut, secondOut, videoOut;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.clearCompressed();
        first = Host.jpeg("DCIM/Camera/first.jpg", 400, 300, 1_000_000_000L);
        second = Host.jpeg("DCIM/Camera/second.jpg", 800, 600, 1_000_000_000L);
        // Timestamps 3e9, 2e9 and 1e9 order the list as firstOut, secondOut, videoOut.
        firstOut = Host.compressed(RuntimeEnvironment.getApplication(), first, 50, 3_000_000_000L);
        secondOut = Host.compressed(RuntimeEnvironment.getApplication(), second, 50, 2_000_000_000L);
        videoOut = new File(CompressUtils.compressedDirectory, "ve_compress_1.mp4");
        // The video output is never transcoded. It only needs to exist with a size and a history
        // row.
        Files.write(videoOut.toPath(), new byte[2048]);
        videoOut.setLastModified(1_000_000_000L);
        // The row's sizes, 8192 and 2048, are what cell 2 shows as 8 KB and 2 KB.
        new app.compress.HistoryDb(RuntimeEnvironment.getApplication()).insertRecord(videoOut.getName(), "/sdcard/v.mp4",
                "8192", 0, 0, videoOut.getPath(), "2048", 0, 0);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    static ProcessActivity openList() throws Exception {
        ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class)).setup().get();
        // The list loads in the background, so callers only see cells once the loading bar is
        // gone.
        Host.waitFor(() -> activity.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        return activity;
    }

    private static View cell(ProcessActivity activity, int position) {
        return Host.cell(activity.findViewById(R.id.recyclerView), position);
    }

    private static void menu(ProcessActivity activity, int id) {
        Host.tapMenu(activity, id);
    }

    private static AlertDialog confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Compares the text at index 1 of the dialog's texts, which holds the message, then
        // presses the positive button.
        assertEquals(message, Host.texts(dialog.getWindow().getDecorView()).get(1));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        return dialog;
    }

    @Test
    public void listsTheCompressedFilesNewestFirst() throws Exception {
        ProcessActivity activity = openList();
        assertEquals("Compressed files", activity.getSupportActionBar().getTitle().toString());
        assertEquals("3 items", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(Arrays.asList("Location : " + CompressUtils.compressedDirectory),
                Host.texts(activity.findViewById(R.id.path_text)));
        assertEquals(Arrays.asList("Original\n" + CompressUtils.formatFileSize(first.length()),
                "Now\n" + CompressUtils.formatFileSize(firstOut.length())), Host.texts(cell(activity, 0)));
        assertEquals(View.GONE, cell(activity, 0).findViewById(R.id.video_icon).getVisibility());
        // The video cell's sizes come from its history row rather than from files on disk.
        assertEquals(Arrays.asList("Original\n8 KB", "Now\n2 KB"), Host.texts(cell(activity, 2)));
        assertEquals(View.VISIBLE, cell(activity, 2).findViewById(R.id.video_icon).getVisibility());

        // Toggling details leaves the cell with no text views showing.
        menu(activity, R.id.menu_show_details);
        assertEquals(new ArrayList<String>(), Host.texts(cell(activity, 0)));

        // Emptying the directory and opening a fresh list shows the empty-state text and a zero
        // count.
        Host.clearCompressed();
        ProcessActivity empty = openList();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_image_text).getVisibility());
        assertEquals("0 items", empty.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void selectionModeByEditOrLongPress() throws Exception {
        ProcessActivity activity = openList();
        // Edit enters selection mode with the check marks visible. In this mode a plain tap
        // toggles selection instead of opening the entry.
        menu(activity, R.id.menu_edit);
        assertEquals(View.VISIBLE, cell(activity, 0).findViewById(R.id.multi_select_img).getVisibility());
        cell(activity, 1).findViewById(R.id.parent_layout).performClick();
        assertEquals("1 items selected", activity.getSupportActionBar().getSubtitle().toString());
        // Select all acts as a toggle: the first press selects all three entries and the second
        // clears them.
        menu(activity, R.id.menu_selectall);
        assertEquals("3 items selected", activity.getSupportActionBar().getSubtitle().toString());
        menu(activity, R.id.menu_selectall);
        assertEquals("0 items selected", activity.getSupportActionBar().getSubtitle().toString());

        // Back leaves selection mode first without finishing, and the subtitle returns to the item
        // count.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("3 items", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.GONE, cell(activity, 0).findViewById(R.id.multi_select_img).getVisibility());

        // A long press enters selection mode with the pressed entry already selected. One back
        // then exits the mode and the second finishes the screen.
        cell(activity, 0).findViewById(R.id.parent_layout).performLongClick();
        assertEquals("1 items selected", activity.getSupportActionBar().getSubtitle().toString());
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOpensAPhotoInTheViewerOrAVideoInAPlayer() throws Exception {
        ProcessActivity activity = openList();
        cell(activity, 2).findViewById(R.id.parent_layout).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals(Uri.fromFile(videoOut), video.getData());

        cell(activity, 1).findViewById(R.id.parent_layout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        // The position is 1 in both the list and the viewer. The pager holds only the two photos,
        // so the video at index 2 does not shift it.
        assertEquals(1, open.getIntExtra("position", -1));

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A rightward swipe from x 20 to x 300 moves back to page 0.
        touch(pager, 20, 300);
        Host.waitFor(() -> pager.getCurrentItem() == 0);

        View toolbar = viewer.findViewById(R.id.my_awesome_toolbar);
        // Taps toggle the toolbar: the first hides it and the second shows it again.
        touch(pager, 100, 100);
        assertEquals(View.GONE, toolbar.getVisibility());
        touch(pager, 100, 100);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    /** A finger from one x to another across the view: a tap when they are the same, else a swipe. */
    private static void touch(View view, float fromX, float toX) {
        // All events share one down time and are spaced 10 ms apart, ending at start + 60.
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // Five equal moves, skipped for a tap. From 20 to 300 they land at 76, 132, 188, 244 and
        // 300.
        for (int step = 1; step <= 5 && fromX != toX; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, toX, 100, 0));
        // Advancing the main looper by 500 ms lets the pager settle and any delayed tap handling
        // run before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private void select(ProcessActivity activity, int position) {
        // A long press enters selection mode and selects the entry in one step.
        cell(activity, position).findViewById(R.id.parent_layout).performLongClick();
    }

    /** The button first with nothing selected (a toast), then with the first entry, confirmed. */
    private void pressForFirst(ProcessActivity activity, int button, String question) {
        activity.findViewById(button).performClick();
        assertEquals("You haven't select any image", ShadowToast.getTextOfLatestToast());
        select(activity, 0);
        activity.findViewById(button).performClick();
        confirm(question);
    }

    @Test
    public void sharesTheSelectedCompressedFiles() throws Exception {
        ProcessActivity activity = openList();
        pressForFirst(activity, R.id.shareBut, "Do you want to share 1 items?");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser, and its EXTRA_INTENT carries the actual send intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(firstOut)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Sharing leaves the files in place, so the count stays at 3.
        assertEquals("3 items", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void deletesTheSelectedCompressedFilesOnly() throws Exception {
        ProcessActivity activity = openList();
        pressForFirst(activity, R.id.delete_but, "Do you want to delete 1 items?");
        // Deletion completes asynchronously; the subtitle dropping to 2 marks the end.
        Host.waitFor(() -> "2 items".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        assertFalse(firstOut.exists());
        // Only the compressed copy is deleted; the original and the other output stay, and
        // firstOut's history row goes with it.
        assertTrue(first.exists() && secondOut.exists());
        assertEquals(2, Host.history(activity).size());
        assertFalse(Host.history(activity).toString().contains(firstOut.getName()));
    }

    @Test
    public void replacesTheOriginalsWithTheCompressedFiles() throws Exception {
        // Read before replacing, because the output file is removed afterwards.
        byte[] compressed = Files.readAllBytes(firstOut.toPath());
        ProcessActivity activity = openList();
        pressForFirst(activity, R.id.replaceBut, "1 photos selected, Want to replace original photos?");
        Host.waitFor(() -> "2 items".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        assertEquals("1 items replaced", ShadowToast.getTextOfLatestToast());
        // The original now holds the compressed bytes, so it decodes at half width, 200.
        assertArrayEquals(compressed, Files.readAllBytes(first.toPath()));
        assertEquals(200, new Host.BitmapFactoryBounds(first).width);
        assertFalse(firstOut.exists());
        assertEquals(2, Host.history(activity).size());
    }

    @Test
    public void replacingOnTheSdCardAsksForItsFolderFirst() throws Exception {
        // The card root sits under external storage and is mounted as document volume 1234-ABCD. A
        // second volume, 0000-FFFF, is mounted so it can be picked by mistake.
        File card = Host.external("mnt/1234-ABCD");
        File original = Host.jpeg("mnt/1234-ABCD/DCIM/card.jpg", 400, 300, 1_000_000_000L);
        // Timestamp 4e9 makes this the newest entry, index 0, ahead of setUp's three.
        File output = Host.compressed(RuntimeEnvironment.getApplication(), original, 50, 4_000_000_000L);
        byte[] compressed = Files.readAllBytes(output.toPath());
        HostDocuments.mount("1234-ABCD", card);
        HostDocuments.mount("0000-FFFF", Host.external("mnt/other"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With storage_test_root set to the card path, replacing this original asks for folder
        // access first.
        prefs.edit().putString("storage_test_root", card.getPath()).commit();

        ProcessActivity activity = openList();
        select(activity, 0);
        activity.findViewById(R.id.replaceBut).performClick();
        confirm("1 photos selected, Want to replace original photos?");
        // Instead of replacing, the confirmation leads to an access dialog. Its positive button
        // launches the tree picker with request code 42.
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(access.findViewById(R.id.goProDialogImage));
        access.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(42, pick.requestCode);

        // Granting the wrong volume shows the not_selected_sdcard toast and stores no tree URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(HostDocuments.treeUri("0000-FFFF")));
        assertEquals(activity.getString(R.string.not_selected_sdcard), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("storage_test_external_uri"));

        // Granting the right volume stores its tree URI and the permission flag, then asks the
        // replace question again.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(HostDocuments.treeUri("1234-ABCD")));
        assertEquals(HostDocuments.treeUri("1234-ABCD").toString(), prefs.getString("storage_test_external_uri", null));
        assertTrue(prefs.getBoolean("storage_test_external_storage_permission", false));
        confirm("1 photos selected, Want to replace original photos?");
        // Four entries become three once the card's output has replaced its original.
        Host.waitFor(() -> "3 items".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        assertArrayEquals(compressed, Files.readAllBytes(original.toPath()));
        assertFalse(output.exists());
    }
}
