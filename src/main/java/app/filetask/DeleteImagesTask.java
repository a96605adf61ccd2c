/*
 * Deletes a list of image entries on a background thread while a non-cancelable progress dialog
 * stays up, then passes an empty message to the ResultListener. The constructor starts the worker.
 * Its onPreExecute builds the FileUtils helper and the dialog on the main thread before
 * doInBackground uses them. Helper onProgress callbacks advance the count shown in the dialog.
 */
package app.filetask;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import app.ads.FileUtils;
import app.compress.HistoryDb;

import app.model.ImageEntry;

import java.util.ArrayList;

/**
 * Deletes each entry's compressed file (its output path), removes its history row and rescans the path. Work starts as soon as
 * the object is built.
 */
public class DeleteImagesTask {

    private com.cynenix.activity.ImageResizerActivity activity;
    private ArrayList<ImageEntry> files;
    private HistoryDb historyDb;
    private ProgressDialog progressDialog;
    private FileUtils fileHelper;
    private ResultListener resultListener;

    public DeleteImagesTask(com.cynenix.activity.ImageResizerActivity activity, ArrayList<ImageEntry> files, HistoryDb historyDb, ResultListener resultListener) {
        this.activity = activity;
        this.files = files;
        this.historyDb = historyDb;
        this.resultListener = resultListener;

        new DeleteWorker().execute();
    }

    /**
     * Shared with the worker: totalCount is set in doInBackground, and doneCount counts onProgress
     * callbacks.
     */
    private int totalCount = 0;
    private int doneCount = 0;

    class DeleteWorker extends AsyncTask<Void, String, Void> implements FileUtils.FileProgressListener {

        @Override
        protected Void doInBackground(Void... voids) {
            fileHelper.status = 0;

            // Each object runs one worker, so this adds files.size() to 0; with 3 entries the
            // first callback shows "Deleting 1 of 3".
            totalCount = totalCount + files.size();
            for (ImageEntry info : files) {
                fileHelper.deleteRecursive(info.getOutputPath());
                historyDb.deleteByFileId(info.getId());
                // Rescans each removed path so the media index catches up; the completion callback
                // does nothing.
                MediaScannerConnection.scanFile(activity,
                        new String[]{info.getOutputPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread after all entries are handled; the dialog closes before the
            // listener is told.
            progressDialog.dismiss();

            resultListener.onFinished("");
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

            // Created here, before doInBackground starts, which is why the background step can use
            // fileHelper and progressDialog.
            fileHelper = new FileUtils();
            fileHelper.setListener(this);

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Deleting...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onProgress(String msg) {
            // Each helper callback raises the count shown against the number of entries.
            doneCount++;
            publishProgress("Deleting " + doneCount + " of " + totalCount);
        }

        @Override
        public void onComplete() {

        }
    }
}
