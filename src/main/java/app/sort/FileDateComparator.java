/*
 * Orders files newest first by last-modified time; equal times compare as 0, so a stable sort
 * keeps their input order.
 */
package app.sort;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator<File> {
    @Override
    public int compare(File file1, File file2) {

        if (file1.lastModified() > file2.lastModified()) {
            return -1;
        } else if (file1.lastModified() < file2.lastModified()) {
            return 1;
        } else {
            return 0;
        }


    }
}
