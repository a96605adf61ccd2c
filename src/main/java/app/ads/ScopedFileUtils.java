package app.ads;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.cynenix.activity.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes under the storage test root, which plain file access cannot write, through the Storage
 * Access Framework and the tree Uri saved under storage_test_external_uri. A File under the root
 * maps to the document "volumeId:relative/path". Progress is reported as FileUtils does.
 */
public class ScopedFileUtils {

    /**
     * The volume of a tree Uri: its document id before the ':'.
     */
    public static String getVolumeId(Uri treeUri) {
        return DocumentsContract.getTreeDocumentId(treeUri).split(":")[0];
    }

    private static Uri documentUri(File file) {
        String root = StorageHelper.getStorageTestRoot();
        String relative = file.getAbsolutePath().substring(root.length()).replaceFirst("^/", "");
        Uri treeUri = Uri.parse(StorageHelper.getExternalUri());
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, StorageHelper.getSdcardVolumeId() + ":" + relative);
    }

    private static ContentResolver resolver() {
        return MyApplication.getContext().getContentResolver();
    }

    /**
     * Creates the target as a new document in its parent folder and copies the source into it.
     */
    public static boolean copyFile(File source, File target, FileUtils.FileProgressListener listener) {
        try {
            Uri created = DocumentsContract.createDocument(resolver(), documentUri(target.getParentFile()),
                    "application/octet-stream", target.getName());
            return created != null && write(source, created, listener);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createDirectory(File directory) {
        try {
            return DocumentsContract.createDocument(resolver(), documentUri(directory.getParentFile()),
                    DocumentsContract.Document.MIME_TYPE_DIR, directory.getName()) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        try {
            return DocumentsContract.deleteDocument(resolver(), documentUri(file));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the source's bytes over the existing target document. FileUtils.moveFile removes the
     * source afterwards.
     */
    public static boolean moveFile(File source, File target, FileUtils.FileProgressListener listener) {
        return write(source, documentUri(target), listener);
    }

    private static boolean write(File source, Uri document, FileUtils.FileProgressListener listener) {
        byte[] buffer = new byte[4096];
        try (InputStream in = new FileInputStream(source);
             OutputStream out = resolver().openOutputStream(document, "wt")) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                if (listener != null)
                    listener.onProgress(source.getName() + ":" + count);
            }
            if (listener != null)
                listener.onComplete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
