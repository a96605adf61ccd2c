/*
 * Moves compressed images back over their originals on a background thread while a non-cancelable
 * progress dialog stays up, then reports "move" plus the number of onComplete callbacks to the
 * ResultListener. The constructor starts the worker at once. Its onPreExecute creates the
 * FileUtils helper, registers the worker as the helper's listener and shows the dialog before
 * doInBackground runs. The helper's onComplete callbacks drive both the count and the dialog text.
 */
package app.filetask;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.ads.FileUtils;
import app.compress.HistoryDb;

import app.model.ImageEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * For each entry whose two paths are set and whose compressed file exists, moves the compressed
 * file onto the original's path, drops its history row and rescans both paths.
 */
public class ReplaceImagesTask {

    private com.cynenix.activity.ImageResizerActivity activity;
    private ArrayList<ImageEntry> files;
    private HistoryDb historyDb;
    private ProgressDialog progressDialog;
    private FileUtils fileHelper;
    private ResultListener resultListener;

    public ReplaceImagesTask(com.cynenix.activity.ImageResizerActivity activity, ArrayList<ImageEntry> files, HistoryDb historyDb, ResultListener resultListener) {
        this.activity = activity;
        this.files = files;
        this.historyDb = historyDb;
        this.resultListener = resultListener;

        new ReplaceWorker().execute();
    }

    /**
     * totalCount covers every entry, skipped ones included, while doneCount counts onComplete
     * callbacks from the helper.
     */
    private int totalCount = 0;
    private int doneCount = 0;

    class ReplaceWorker extends AsyncTask<Void, String, Void> implements FileUtils.FileProgressListener {

        @Override
        protected Void doInBackground(Void... voids) {
            fileHelper.status = 0;

            // Set before the loop, so with five entries a message reads "Replacing 2 of 5" even
            // when some of the five are skipped.
            totalCount = files.size();
            for (ImageEntry info : files) {
                // An entry with an empty path or a missing compressed file is skipped, and its
                // history row is kept.
                if (!TextUtils.isEmpty(info.getOutputPath())
                        && !TextUtils.isEmpty(info.getPath())
                        && new File(info.getOutputPath()).exists()) {
                    // A move that fails keeps the compressed file, so its history row stays too.
                    if (fileHelper.moveFile(info.getOutputPath(), info.getPath()) == 0)
                        historyDb.deleteByFileId(info.getId());
                    // Both paths are rescanned whatever moveFile returned, so the media index
                    // picks up the current state of each.
                    MediaScannerConnection.scanFile(activity,
                            new String[]{info.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });

                    MediaScannerConnection.scanFile(activity,
                            new String[]{info.getOutputPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Two onComplete callbacks give "move2". The listener is called before the dialog is
            // dismissed.
            resultListener.onFinished("move" + doneCount);

            progressDialog.dismiss();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the single message passed to publishProgress.
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created here on the main thread, before doInBackground starts, so the background
            // step can rely on fileHelper and progressDialog.
            fileHelper = new FileUtils();
            fileHelper.setListener(this);

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Preparing");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onProgress(String msg) {

        }

        @Override
        public void onComplete() {
            // publishProgress hands the text to onProgressUpdate, which sets the dialog message on
            // the main thread.
            doneCount++;
            publishProgress("Replacing " + doneCount + " of " + totalCount);
        }
    }
}
