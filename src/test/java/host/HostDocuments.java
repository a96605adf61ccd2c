// Host stand-in for Android's external storage documents provider under Robolectric (see README).
package host;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in for Android's external storage documents provider under Robolectric: serves the
 * document "volume:relative/path" as that file under the folder mounted for the volume, and
 * creates, deletes and writes documents there.
 */
public class HostDocuments extends HostProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final Map<String, File> volumes = new HashMap<>();

    public static void mount(String volumeId, File root) {
        volumes.put(volumeId, root);
    }

    public static Uri treeUri(String volumeId) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, volumeId + ":");
    }

    private static File file(Uri documentUri) throws FileNotFoundException {
        String[] id = DocumentsContract.getDocumentId(documentUri).split(":", 2);
        File root = volumes.get(id[0]);
        // An id whose volume was never mounted fails like a missing file. Mounts live in a static
        // map, so they stay in place from one test to the next.
        if (root == null) throw new FileNotFoundException(documentUri.toString());
        // The split is limited to two parts, so further colons stay in the path. For example,
        // "primary:DCIM/a.jpg" gives DCIM/a.jpg under the folder mounted for "primary", and
        // "primary:" gives that folder itself.
        return id[1].isEmpty() ? root : new File(root, id[1]);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The parent document for a create, or the document itself for a delete. Any other method
        // returns an empty Bundle and does nothing.
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        Bundle out = new Bundle();
        try {
            File target = file(uri);
            if (method.equals("android:createDocument")) {
                File created = new File(target, extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                // A directory MIME type makes a folder, and any other type makes an empty file.
                boolean made = DocumentsContract.Document.MIME_TYPE_DIR.equals(
                        extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE)) ? created.mkdir() : created.createNewFile();
                // An existing name fails instead of being given a new name.
                if (!made) throw new IllegalStateException("cannot create " + created);
                String parentId = DocumentsContract.getDocumentId(uri);
                // The child id joins the parent id and the name with "/", except at a volume root.
                // For example, "primary:" gives "primary:x", and "primary:DCIM" gives
                // "primary:DCIM/x".
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri,
                        parentId + (parentId.endsWith(":") ? "" : "/") + created.getName()));
            } else if (method.equals("android:deleteDocument")) {
                if (!target.delete()) throw new IllegalStateException("cannot delete " + target);
            }
        } catch (IOException e) {
            // Wrapped because call cannot declare checked exceptions.
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r" or "w", is parsed into ParcelFileDescriptor flags and the
        // real file is opened.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }
}
