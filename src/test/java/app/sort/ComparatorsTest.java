/*
 * Unit tests for the image date, image size and file date comparators, which are expected to order
 * newest or largest first. Images are built in memory with a name, a date and a size, and the
 * order is read back as one concatenated string of names. The file test uses real files from a
 * JUnit `TemporaryFolder` so that their modification times can be set.
 */
package app.sort;

import static org.junit.Assert.assertEquals;

import app.model.ImageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ComparatorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ImageInfo image(String name, long date, long size) {
        ImageInfo info = new ImageInfo();
        info.setName(name);
        info.setDate(date);
        info.setSize(size);
        return info;
    }

    /**
     * Joins the names so that a whole ordering can be checked against one string such as "bcda".
     */
    private static String names(List<ImageInfo> images) {
        StringBuilder out = new StringBuilder();
        for (ImageInfo image : images) out.append(image.getName());
        return out.toString();
    }

    @Test
    public void imagesSortNewestOrLargestFirst() {
        // c and d tie on both date (2) and size (20). `List.sort` is stable, so they keep their
        // relative order, and the size sort starts from "bcda", giving "acdb".
        List<ImageInfo> images = Arrays.asList(image("a", 1, 30), image("b", 3, 10), image("c", 2, 20), image("d", 2, 20));
        images.sort(new ImageDateComparator());
        assertEquals("bcda", names(images));
        images.sort(new ImageSizeComparator());
        assertEquals("acdb", names(images));
    }

    @Test
    public void filesSortNewestFirst() throws Exception {
        File old = folder.newFile("old");
        File recent = folder.newFile("recent");
        // `setLastModified` takes milliseconds, so the file called recent is the newer one by 1
        // 000 000 000 ms.
        old.setLastModified(1_000_000_000L);
        recent.setLastModified(2_000_000_000L);
        File[] files = {old, recent};
        Arrays.sort(files, new FileDateComparator());
        assertEquals(Arrays.asList(recent, old), Arrays.asList(files));
    }
}
