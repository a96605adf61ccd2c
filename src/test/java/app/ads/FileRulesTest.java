/*
 * Checks FileUtils copy, move and delete rules on real files under a work folder. A listener
 * records each progress string and a final "done" in events. Return codes are 0 for success and -1
 * for failure. One test routes writes through ScopedFileUtils by pointing the storage test root at
 * a mounted card. The last test checks which /storage entries the scanner reports as roots.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.compress.StorageScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;
import host.HostDocuments;

@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    /**
     * Shared by all progress callbacks in order; tests compare it only right after the first
     * transfer they make.
     */
    private final List<String> events = new ArrayList<>();
    private FileUtils files;
    private File dir;

    @Before
    public void setUp() {
        Host.install();
        files = new FileUtils();
        files.setListener(new FileUtils.FileProgressListener() {
            @Override
            public void onProgress(String size) {
                events.add(size);
            }

            @Override
            public void onComplete() {
                events.add("done");
            }
        });
        dir = Host.external("work");
        dir.mkdirs();
    }

    /**
     * Each byte is filled with (byte) bytes, so a 5000-byte file holds 5000 mod 256 = 136, read
     * back as -120, in every byte, and sizes can be told apart.
     */
    private File file(String name, int bytes) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[bytes];
        Arrays.fill(data, (byte) bytes);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void copiesFilesAndFoldersButNothingOverAnExistingName() throws Exception {
        File source = file("a.bin", 5000);
        File target = new File(dir, "target");
        target.mkdir();
        // A source file copied into a folder keeps its name there.
        assertEquals(0, files.copyTo(source.getPath(), target.getPath()));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(target, "a.bin").toPath()));
        // 5000 bytes are read in 4096-byte chunks, so there are two progress events, 4096 and 904
        // (5000 - 4096), then done.
        assertEquals(Arrays.asList("a.bin:4096", "a.bin:904", "done"), events);

        Files.write(source.toPath(), new byte[]{1});
        // The copy still returns 0 while the 5000-byte target stays, so an existing name is left
        // as it was, not overwritten.
        assertEquals(0, files.copyTo(source.getPath(), target.getPath()));
        assertEquals(5000, new File(target, "a.bin").length());

        file("album/b.bin", 10);
        // A folder source is copied with its contents, keeping the folder name.
        assertEquals(0, files.copyTo(new File(dir, "album").getPath(), target.getPath()));
        assertEquals(10, new File(target, "album/b.bin").length());
        // A second copy of the same folder fails because the folder name already exists in the
        // target.
        assertEquals(-1, files.copyTo(new File(dir, "album").getPath(), target.getPath()));

        // a copy that cannot be written fails: here a folder holds the file's name
        new File(target, "c.bin").mkdir();
        assertEquals(-1, files.copyTo(file("c.bin", 10).getPath(), target.getPath()));
    }

    @Test
    public void movesOntoAnExistingFileAndDeletesRecursively() throws Exception {
        File source = file("new.bin", 300);
        File target = file("old.bin", 900);
        // A move replaces an existing target: 900 bytes become 300, and the source is gone.
        assertEquals(0, files.moveFile(source.getPath(), target.getPath()));
        assertFalse(source.exists());
        assertEquals(300, target.length());
        // 300 bytes fit in one chunk, so there is a single progress event.
        assertEquals(Arrays.asList("new.bin:300", "done"), events);

        // nothing moved, nothing deleted
        File kept = file("kept.bin", 30);
        // Moving onto a target that does not exist fails, and the source keeps its 30 bytes.
        assertEquals(-1, files.moveFile(kept.getPath(), new File(dir, "missing.bin").getPath()));
        assertEquals(30, kept.length());
        // across mounts the rename fails and the bytes are copied over the target
        File other = Files.createTempDirectory(new File("/dev/shm").toPath(), "mount").toFile();
        File far = new File(other, "far.bin");
        Files.write(far.toPath(), new byte[900]);
        assertEquals(0, files.moveFile(kept.getPath(), far.getPath()));
        assertEquals(30, far.length());
        assertFalse(kept.exists());
        // The temporary mount folder is removed with a fresh FileUtils, so its events do not reach
        // events.
        new FileUtils().deleteRecursive(other.getPath());

        file("tree/x/y.bin", 1);
        file("tree/z.bin", 1);
        // Nested folders and files are removed from the bottom up, leaving no tree folder.
        assertEquals(0, files.deleteRecursive(new File(dir, "tree").getPath()));
        assertFalse(new File(dir, "tree").exists());
        assertEquals(-1, files.deleteRecursive(new File(dir, "missing").getPath()));
    }

    @Test
    public void underTheStorageTestRootFilesGoThroughTheDocumentsProvider() throws Exception {
        File card = Host.external("mnt/9999-0000");
        card.mkdirs();
        // The card folder is mounted under volume id 9999-0000, so document ids "9999-0000:path"
        // map to files under card.
        HostDocuments.mount("9999-0000", card);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Setting both preferences makes card the storage test root, so FileUtils calls under it
        // go through the tree Uri.
        prefs.edit().putString("storage_test_root", card.getPath())
                .putString("storage_test_external_uri", HostDocuments.treeUri("9999-0000").toString()).commit();
        assertEquals("9999-0000", StorageHelper.getSdcardVolumeId());
        // The volume id is the tree document id before its ':', so it matches the mounted name.
        assertEquals("9999-0000", ScopedFileUtils.getVolumeId(HostDocuments.treeUri("9999-0000")));

        File source = file("album/photo.bin", 20);
        // The album copy to the card goes through document creation and still yields the 20 bytes.
        assertEquals(0, files.copyTo(new File(dir, "album").getPath(), card.getPath()));
        assertEquals(20, new File(card, "album/photo.bin").length());
        File onCard = new File(card, "album/photo.bin");
        assertEquals(0, files.moveFile(file("small.bin", 7).getPath(), onCard.getPath()));
        // The move opens the existing card document with "wt", which truncates it, so 20 bytes
        // become 7.
        assertEquals(7, onCard.length());
        files.deleteRecursive(onCard.getPath());
        assertFalse(onCard.exists());
        // Deleting on the card leaves the work-folder source untouched.
        assertTrue(source.exists());
    }

    @Test
    public void storageRootsAreTheListableNonEmptyOnes() throws Exception {
        File writable = Host.external("probe");
        writable.mkdirs();
        assertTrue(StorageHelper.isWritableDirectory(writable.getPath()));
        // The writability probe leaves no "test" entry behind.
        assertFalse(new File(writable, "test").exists());
        // A path whose parent folder is missing is not writable; the probe does not create missing
        // folders.
        assertFalse(StorageHelper.isWritableDirectory(new File(writable, "missing/deeper").getPath()));

        // the scanner reads /storage itself: a card with files counts, an empty one and "emulated" don't
        File storage = new File("/storage");
        // made records whether /storage was created by this test, so cleanup removes it only then.
        boolean made = !storage.exists();
        File card = new File(storage, "CARD-0001");
        File empty = new File(storage, "EMPTY-0002");
        File emulated = new File(storage, "emulated");
        try {
            new File(card, "DCIM").mkdirs();
            empty.mkdirs();
            new File(emulated, "0").mkdirs();
            List<String> roots = Arrays.asList(StorageScanner.findStoragePaths());
            assertTrue(roots.contains(card.getPath()));
            assertFalse(roots.contains(empty.getPath()));
            assertFalse(roots.contains(emulated.getPath()));
        } finally {
            // Cleanup runs even when an assertion fails, so a later run starts without these
            // folders.
            new FileUtils().deleteRecursive(card.getPath());
            empty.delete();
            new FileUtils().deleteRecursive(emulated.getPath());
            if (made) storage.delete();
        }
    }
}
