// Host stand-in for Android's MediaStore provider under Robolectric (see README).
package host;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for Android's MediaStore provider under Robolectric: lists the photos (.jpg,
 * .png) or videos (.mp4) found under external storage, newest first, with the columns the app
 * reads. Dimensions come from the files, durations from MediaMetadataRetriever.
 */
public class HostMediaStore extends HostProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any path with a "video" segment lists MP4 files; every other URI lists photos.
        boolean video = uri.getPathSegments().contains("video");
        List<File> files = new ArrayList<>();
        // External storage is scanned again on every query, so files written during a test show up
        // without any registration.
        collect(Environment.getExternalStorageDirectory(), video, files);
        // Sorted newest first by modification time, which is why the Host helpers set lastModified
        // on each file they create.
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Sizes are read from the file headers only for photos. For videos, width and height
            // keep the Options defaults.
            if (!video) BitmapFactory.decodeFile(file.getPath(), bounds);
            // Columns that are not in the switch come back as null.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
                    case MediaStore.MediaColumns.WIDTH: row[i] = bounds.outWidth; break;
                    case MediaStore.MediaColumns.HEIGHT: row[i] = bounds.outHeight; break;
                    // For videos, Host.video registers the duration from ffprobe in milliseconds,
                    // and this is what the retriever returns here.
                    case MediaStore.MediaColumns.DURATION: row[i] = duration(file); break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static String duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    private static void collect(File dir, boolean video, List<File> out) {
        File[] children = dir.listFiles();
        // An unreadable path or a non-directory gives null and adds nothing.
        if (children == null) return;
        for (File child : children) {
            // Lowercased so that ".JPG" or ".MP4" also match. Folders are always searched
            // recursively.
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) collect(child, video, out);
            else if (video ? name.endsWith(".mp4") : name.endsWith(".jpg") || name.endsWith(".png")) out.add(child);
        }
    }
}
