/*
 * Orders ImageInfo entries by getSize, largest first; for sizes 10 and 4 it returns -1, putting
 * the 10 first.
 */
package app.sort;

import app.model.ImageInfo;

import java.util.Comparator;

public class ImageSizeComparator implements Comparator<ImageInfo> {
    @Override
    public int compare(ImageInfo file1, ImageInfo file2) {

        if (file1.getSize() > file2.getSize()) {
            return -1;
        } else if (file1.getSize() < file2.getSize()) {
            return 1;
        } else {
            return 0;
        }


    }
}
