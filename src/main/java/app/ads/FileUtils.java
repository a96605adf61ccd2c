/*
 * Copies, moves and deletes files and folder trees, reporting progress through one optional
 * listener set with setListener. Paths under the storage test root from StorageHelper go through
 * ScopedFileUtils; other paths use plain java.io streams, mkdir, renameTo and delete. Results are
 * int codes, 0 for success and -1 for failure. copyTo and deleteRecursive recurse into folders by
 * path string, and moveFile chains tryRename or ScopedFileUtils.moveFile with a deleteRecursive of
 * the source.
 */
package app.ads;

import app.compress.CompressUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {


    /**
     * Null means no progress calls; every use checks it first.
     */
    private FileProgressListener listener;

    public static boolean existsInDirectory(File file, String dest) {
        // A folder with the same name gives false, since only a regular file counts.
        File destFile = new File(dest + "/" + file.getName());
        if (destFile.isFile() && destFile.exists()) return true;
        return false;
    }


    /**
     * Streams in 4096-byte chunks and reports "name:count" per chunk, with the bytes of that
     * chunk, not a running total. Example: a 10000-byte file gives three progress calls with 4096,
     * 4096 and 1808. Any exception, such as a missing source, returns -1 with no onComplete call;
     * try-with-resources closes both streams in either case.
     */
    private int copyFile(File oldLocation, File newLocation, FileProgressListener listener) {
        int length = 4096;
        byte buffer[] = new byte[length];
        try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(newLocation));
             BufferedInputStream origin = new BufferedInputStream(new FileInputStream(oldLocation))) {
            int count;
            while ((count = origin.read(buffer)) != -1) {
                dest.write(buffer, 0, count);
                if (listener != null)
                    listener.onProgress(oldLocation.getName() + ":" + count);
            }
            if (listener != null)
                listener.onComplete();
            dest.flush();
        } catch (Exception e) {

            e.printStackTrace();
            return -1;

        }
        return 0;
    }


    /**
     * Copy source to target destination
     *
     * @param source absolute path of the source file
     * @param target absolute path of the target directory
     * @return 0 on success, -1 on error
     */
    public int copyTo(String source, String target) {

        // Stays 0 when the file already exists in the target, so a skipped copy counts as success.
        int status = 0;

        File sourceFile = new File(source);
        File targetDir = new File(target);

        String targetPath;
        String sourcePath;

        if (sourceFile.isFile() && targetDir.isDirectory() && targetDir.canWrite()) {
            if (!existsInDirectory(sourceFile, targetDir.toString())) {
                // The substring keeps the leading slash: "/a/b/pic.jpg" gives "/pic.jpg", which is
                // appended to target.
                sourcePath = source.substring(source.lastIndexOf("/"), source.length());
                File destFile = new File(target + sourcePath);
                CompressUtils.log("KKFileUtils", "@@@@@@@ copy place reached");


                // The scoped copy is used only when a test root is stored and the target path
                // starts with it.
                if(StorageHelper.hasStorageTestRoot()) {
                    if (target.startsWith(StorageHelper.getStorageTestRoot())) {
                        if (!ScopedFileUtils.copyFile(sourceFile, destFile, listener)) status = -1;
                    } else {
                        status = copyFile(sourceFile, destFile, listener);
                    }
                } else {
                    status = copyFile(sourceFile, destFile, listener);
                }


            }
        } else if (sourceFile.isDirectory() && targetDir.isDirectory() && targetDir.canWrite()
                && sourceFile.list() != null) {
            String[] fileList = sourceFile.list();
            // The source folder name becomes a new subfolder: copying "/x/photos" into "/y"
            // creates "/y/photos".
            sourcePath = source.substring(source.lastIndexOf("/"), source.length());
            targetPath = target + sourcePath;
            File myFile;
            int listLength = fileList.length;

            if(StorageHelper.hasStorageTestRoot()) {
                if (target.startsWith(StorageHelper.getStorageTestRoot())) {
                    //copy to sdcard
                    if (!ScopedFileUtils.createDirectory(new File(targetPath))) {
                        status = -1;
                    }
                } else {
                    //copy with plain file access
                    myFile = new File(targetPath);
                    // mkdir also returns false when the folder already exists, so copying into a
                    // place holding a same-named folder gives -1 and copies no children.
                    if (!myFile.mkdir()) {
                        status = -1;
                    }
                }
            } else {
                //copy with plain file access
                myFile = new File(targetPath);
                if (!myFile.mkdir()) {
                    status = -1;
                }
            }
            if (status != -1) {
                // Each child is copied by a recursive call whose status is not collected, so the
                // result reflects only the creation of the top folder.
                for (int i = 0; i < listLength; i++) {
                    copyTo(source + "/" + fileList[i], targetPath);
                }
            }

        } else if (!targetDir.canWrite()) {
            // Reached only when neither branch matched, so a missing source with a writable target
            // returns 0.
            status = -1;
        }
        return status;
    }


    public int deleteRecursive(String folder) {
        int status = 0;
        File bFile = new File(folder);


        // Under the test root every path goes to ScopedFileUtils; its outcome is not checked, so
        // status stays 0.
        if(StorageHelper.hasStorageTestRoot() && folder.startsWith(StorageHelper.getStorageTestRoot())) {
            //delete file in sdcard
           ScopedFileUtils.deleteFile(bFile);
            if(listener != null) listener.onProgress(bFile.toString());
        } else if (bFile.exists() && bFile.isFile() && bFile.canWrite()) {

            // The result of delete is not checked; this branch returns 0 either way.
            bFile.delete();
            if(listener != null) listener.onProgress(bFile.toString());

        } else if (bFile.exists() && bFile.isDirectory() && bFile.canRead()) {
            String[] files = bFile.list();
            /** deleting folder */
            if (files != null && files.length == 0) {
                bFile.delete();
                return 0;
            }

            /** deleting files recursively */
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File myFile = new File(bFile.getAbsolutePath() + "/" + files[i]);
                    /** recursive call */
                    if (myFile.isDirectory()) {
                        // Nested results are not collected; only the final delete of this folder
                        // decides the status.
                        deleteRecursive(myFile.getAbsolutePath());
                    } else if (myFile.isFile()) {
                        myFile.delete();
                        if(listener != null) listener.onProgress(myFile.toString());
                    }
                }
            }
            /** delete the folder itself */
            if (bFile.exists() && bFile.delete()) {
                return 0;
            }
            return -1;
        } else {
            // A missing path, or an entry that cannot be written or read, gives -1.
            status = -1;
        }
        return status;
    }



    public int moveFile(String src, String dest) {
        File sourceFile = new File(src);
        File targetFile = new File(dest);
        int status = 0;

        CompressUtils.log("KKFileUtils", "moving file");
        try {
            // The move runs only when both paths are existing regular files, so the destination
            // file gets replaced.
            if (sourceFile.isFile() && targetFile.isFile()) {

                if(StorageHelper.hasStorageTestRoot()) {
                    // Same routing as copyTo: the scoped move only for a destination under the
                    // stored test root.
                    if (dest.startsWith(StorageHelper.getStorageTestRoot())) {
                        if (!ScopedFileUtils.moveFile(sourceFile, targetFile, listener)) {
                            status = -1;
                        }

                    } else {
                        if(!tryRename(sourceFile, targetFile)) {
                            status = -1;
                        }
                    }
                } else {
                    if (!tryRename(sourceFile, targetFile)) {
                        status = -1;
                    }
                }

            } else if (!targetFile.canWrite()) {
                status = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = -1;
        }
        // The source goes only once it stands at the destination.
        if (status == 0) deleteRecursive(src);
        return status;
    }


    /**
     * renameTo is tried first. If it fails, as it does across mounts, the source is copied over
     * the target. A successful rename reports the full length in one progress call.
     */
    private boolean tryRename(File sourceFile, File targetFile) {

        boolean success = true;
        // Read before renameTo, since after a successful rename the source path no longer holds
        // the file and would report 0.
        long fileLen = sourceFile.length();
        if(sourceFile.renameTo(targetFile)) {
            if(listener != null) {
                listener.onProgress(sourceFile.getName() + ":" + fileLen);
                listener.onComplete();
            }
        } else {
            // Fallback copy over the target; success only when copyFile returned 0.
            success = copyFile(sourceFile, targetFile, listener) == 0;
        }
        return  success;
    }






    public int status;


    public void setListener(FileProgressListener listener) {
        this.listener = listener;
    }

    /**
     * onProgress receives "name:bytes" from copies and renames, or a path from deletions;
     * onComplete follows a finished copy or rename.
     */
    public interface FileProgressListener {
        void onProgress(String size);
        void onComplete();
    }


}
