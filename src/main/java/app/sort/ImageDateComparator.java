/*
 * Orders ImageInfo entries by getDate, largest first; equal dates compare as 0, so a stable sort
 * keeps their input order.
 */
package app.sort;

import app.model.ImageInfo;

import java.util.Comparator;

public class ImageDateComparator implements Comparator<ImageInfo> {
    @Override
    public int compare(ImageInfo file1, ImageInfo file2) {
        if (file2.getDate() < file1.getDate()) {
            return -1;
        } else if (file2.getDate() > file1.getDate()) {
            return 1;
        } else {
            return 0;
        }


    }
}
