/*
 * Tracks one storage volume that the app cannot write with plain file access, stored under
 * "storage_test_root" in the default shared preferences, and shows a dialog that sends the user to
 * the system document-tree picker. checkSdcardWritable fills that key on a background thread by
 * probing each path from StorageScanner. The getters read it and related keys through a lazily
 * cached preferences field, and FileUtils uses hasStorageTestRoot and getStorageTestRoot to route
 * paths under that root to ScopedFileUtils.
 */
package app.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.compress.CompressUtils;
import app.compress.StorageScanner;

import com.cynenix.activity.MyApplication;
import com.midatec.imageresizer.R;

import java.io.File;

public class StorageHelper {

    /**
     * Cached on first use by each getter from the application instance; checkSdcardWritable writes
     * to the preferences passed to it instead.
     */
    private static SharedPreferences prefs;

    /**
     * Writable here means a "test" folder exists under path after mkdir; it is deleted again and
     * the result becomes true.
     */
    public static boolean isWritableDirectory(String path) {
        boolean writable = false;
        File myDir = new File(path + "/test");

        try {
            myDir.mkdir();
        } catch (Exception e) {
            return writable;
        }

        if (myDir.exists()) {
            myDir.delete();
            writable = true;
        }

        return writable;
    }

    //check a sdcard is non writable
    public static void checkSdcardWritable(SharedPreferences sharedPrefs) {
        CompressUtils.log("TAG", "@@@@@@@@@@ checkSdcardRedable111111111");

        // Below API 19 the scan does not run and any stored root is left as it was.
        if (!DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT) ) { return; }
        CompressUtils.log("TAG", "@@@@@@@@@@ checkSdcardRedable22222222222222");

        new Thread() {
            @Override
            public void run() {
                try {
                    // The one-second wait runs on the worker thread, so the caller returns at
                    // once.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String[] paths = StorageScanner.getStoragePaths();

                // The old value goes first so a volume that has become writable no longer counts;
                // commit writes synchronously, which is fine off the main thread.
                sharedPrefs.edit().remove("storage_test_root").commit();

                CompressUtils.log("TAG", "@@@@@@@@@@ writable false old deleted");

                // Each path that fails overwrites the key, so with several failures the last one
                // in the array is kept; with none the key stays absent and hasStorageTestRoot is
                // false.
                for (String path : paths) {
                    if (!isWritableDirectory(path)) {
                        sharedPrefs.edit().putString("storage_test_root", path).commit();
                        CompressUtils.log("TAG", "@@@@@@@@@@@ writable false :: " + path);
                    }
                }
            }
        }.start();

    }


    public static String getStorageTestRoot() {
        if(prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        }
        // Gives the stored path, or an empty string when no root is stored.
        return prefs.getString("storage_test_root", "");
    }



    /**
     * The volume id of the storage test root: its last folder, as in /storage/1234-5678, which is
     * also the part before ':' of that volume's tree document id.
     */
    public static String getSdcardVolumeId() {
        String root = getStorageTestRoot();
        return root.substring(root.lastIndexOf("/") + 1);
    }

    public static String getExternalUri() {
        if(prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        }
        return prefs.getString("storage_test_external_uri", "");
    }

    public static boolean hasExternalPermission() {
        if(prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        }
        // Defaults to false when the key is absent.
        return prefs.getBoolean("storage_test_external_storage_permission", false);
    }


    public static boolean hasStorageTestRoot() {
        if(prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        }
        // Tests only whether the key is present, not what it holds.
        return prefs.contains("storage_test_root");

    }



    /**
     * A continue button opens the document-tree picker; cancel just closes the dialog.
     */
    public static void showSdcardAccessDialog(final AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder
                .setPositiveButton(R.string.continue_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //browse sdcard
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        // The picked tree comes back to this activity's onActivityResult with
                        // request code 42, which the activity has to match.
                        activity.startActivityForResult(intent, 42);
                    }
                })
                .setNegativeButton(R.string.cancel, null);


        AlertDialog alertDialog = builder.create();
        alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.sdcard_access_layout, null));

        // Requested after create but before show, as window features must be set before the
        // content is shown.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs once the dialog is showing, so the image view can be found and given a
                // height that keeps the drawable's aspect ratio at its current width. Example:
                // width 600 with an 800x400 drawable gives 600x300.
                ImageView imageView = (ImageView) alertDialog.findViewById(R.id.goProDialogImage);
                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sd_card_permission);
                float imageWidth = imageView.getWidth();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(imageWidth), Math.round(imageWidth * bm.getHeight() / bm.getWidth()));
                imageView.setLayoutParams(lp);
            }
        });
        alertDialog.show();
    }






}
