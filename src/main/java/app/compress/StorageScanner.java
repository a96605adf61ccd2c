/*
 * Finds candidate storage roots and reads the media store's image and video lists. Roots come from
 * environment variables, the emulated user folder and the entries under /storage; they are
 * de-duplicated in a set, pruned of paths that cannot be listed or are empty, and cached by
 * getStoragePaths. loadImages and loadVideos query the external media tables newest first, keep
 * only rows whose file still exists, build an ImageInfo for each and add each new parent folder to
 * the caller's list as a side effect.
 */
package app.compress;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.model.ImageInfo;

import com.cynenix.activity.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

public class StorageScanner {
    private final static Pattern slashPattern = Pattern.compile("/");
    private static String[] storagePaths;

    public static String[] getStoragePaths() {
        // Computed lazily and recomputed while the cache is missing or empty, so a scan that found
        // nothing is tried again on the next call.
        if (storagePaths == null || storagePaths.length == 0) {
            storagePaths = findStoragePaths();
        }
        return storagePaths;
    }

    public static String[] findStoragePaths() {
        // A set, so a root reached through several sources is kept once; the order of the returned
        // array is therefore unspecified.
        HashSet<String> storagePathsSet = new HashSet<>();

        String externalStorage = System.getenv("EXTERNAL_STORAGE");

        String secondaryStorage = System.getenv("SECONDARY_STORAGE");

        String emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        if (TextUtils.isEmpty(emulatedStorageTarget)) {
            if (TextUtils.isEmpty(externalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                storagePathsSet.add("/storage/sdcard0");
            } else {
                storagePathsSet.add(externalStorage);
            }
        } else {
            // Append the numeric last folder of the external storage path, if there is one
            String rawUserId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Example: "/storage/emulated/0" splits to a last folder of "0", which parses as
                // an integer, so "/0" is appended to the emulated target; a non-numeric last
                // folder adds the target unchanged. Below API 17 no suffix is added.
                String[] folders = slashPattern.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            if (TextUtils.isEmpty(rawUserId)) {
                storagePathsSet.add(emulatedStorageTarget);
            } else {
                storagePathsSet.add(emulatedStorageTarget + File.separator + rawUserId);
            }
        }

        // Every entry under /storage except the emulated and sdcard0 ones
        File storageRoot = new File("/storage");
        // list gives null when /storage may not be read
        String[] names = storageRoot.exists() ? storageRoot.list() : null;
        if (names != null) {
            for (String name : names) {
                // Matching ignores case, so "Emulated" is skipped too; the sdcard0 fallback added
                // above stays in the set.
                if (!name.equalsIgnoreCase("emulated") && !name.equalsIgnoreCase("sdcard0") ) {
                    storagePathsSet.add(storageRoot.toString() + "/" + name);
                }
            }
        }

        if (!TextUtils.isEmpty(secondaryStorage)) {
            // The variable may hold several roots joined by the path separator, and each one is
            // added on its own.
            Collections.addAll(storagePathsSet, secondaryStorage.split(File.pathSeparator));
        }


        // Drop paths that cannot be listed or are empty
        ArrayList<String> list = new ArrayList<>(storagePathsSet);
        // Iterates a copy because removing from the set while iterating over it would throw
        // ConcurrentModificationException; list() is null for paths that are missing, not
        // directories or unreadable.
        for (String folder : list) {
            File file = new File(folder);
            if (file.list() == null || file.list().length <= 0) {
                storagePathsSet.remove(folder);
            }
        }

        String[] paths = new String[storagePathsSet.size()];
        return storagePathsSet.toArray(paths);
    }


    public static ArrayList<ImageInfo> loadImages(ArrayList<String> folders) {
        ArrayList<ImageInfo> imageArray = new ArrayList<ImageInfo>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };

        // Rows come back newest first by DATE_MODIFIED, and the result list keeps that order.
        Cursor cur = MyApplication
                .getContext()
                .getContentResolver()
                .query(images, projection, null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");

        // An empty result skips the loop, and the cursor is closed below in both cases.
        if (cur.getCount() > 0 && cur.moveToFirst()) {
            do {
                String filePath = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (filePath != null) {
                    File img = new File(filePath);
                    if (img.exists()) {
                        // contains is a linear scan of the caller's list, so each parent folder is
                        // added once however many images it holds.
                        if (!folders.contains(img.getParent())) {
                            folders.add(img.getParent());
                        }
                        ImageInfo imageItem = new ImageInfo();
                        imageItem.setPath(img.toString());
                        imageItem.setName(img.getName());

                        // Width and height are parsed only when a width is recorded; otherwise the
                        // ImageInfo keeps its defaults for both.
                        if(cur.getString(cur.getColumnIndex(MediaStore.Images.Media.WIDTH)) != null) {
                            imageItem.setWidth(Integer.parseInt(cur.getString(cur.getColumnIndex(MediaStore.Images.Media.WIDTH))));
                            imageItem.setHeight(Integer.parseInt(cur.getString(cur.getColumnIndex(MediaStore.Images.Media.HEIGHT))));
                        }

                        // Size and date come from the file itself, not from the cursor's SIZE
                        // column; lastModified is in milliseconds since the epoch.
                        imageItem.setSize(img.length());
                        imageItem.setDate(img.lastModified());

                        imageArray.add(imageItem);
                    }
                }

            } while (cur.moveToNext());
        }

        cur.close();

        return imageArray;
    }

    public static ArrayList<ImageInfo> loadVideos(ArrayList<String> folders) {
        ArrayList<ImageInfo> imageArray = new ArrayList<>();
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION };

        Cursor cur = MyApplication
                .getContext()
                .getContentResolver()
                .query(videos, projection, null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");

        if (cur.getCount() > 0 && cur.moveToFirst()) {
            do {
                String filePath = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (filePath != null) {
                    File img = new File(filePath);
                    if (img.exists()) {
                        if (!folders.contains(img.getParent())) {
                            folders.add(img.getParent());
                        }

                        ImageInfo imageItem = new ImageInfo();
                        imageItem.setPath(img.toString());
                        imageItem.setName(img.getName());

                        String duration = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // isEmpty is checked first because isDigitsOnly accepts an empty string;
                        // null, empty or non-integer values such as "12.5" give a duration of 0.
                        if(!TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration)) {
                            imageItem.setDuration(Long.parseLong(duration));
                        }
                        else {
                            imageItem.setDuration(0L);
                        }

                        imageItem.setSize(img.length());
                        imageItem.setDate(img.lastModified());

                        imageArray.add(imageItem);
                    }
                }

            } while (cur.moveToNext());
        }

        cur.close();

        return imageArray;
    }
    
}
