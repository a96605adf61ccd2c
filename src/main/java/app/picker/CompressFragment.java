/*
 * Runs the compression step and shows its progress on one status text, one percent text and one
 * progress bar. onCreateView takes the item list handed over through CompressUtils and either
 * starts CompressTask, which resizes each photo on a background thread and records each result
 * through the activity's helper, or sends the first item to VideoTranscoder with a bitrate scaled
 * from the source file. The photo task's end and the transcoder's cancel and completion callbacks
 * all call onCompressFinished. After a short delay it closes the activity or swaps in
 * ResizedImagesFragment. The shared cancelled flag, set by the back-press dialog or the
 * transcoder, decides which.
 */
package app.picker;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cynenix.activity.ProcessActivity;
import com.midatec.imageresizer.R;

import app.ads.ImageResizer;
import app.compress.CompressUtils;
import app.model.ImageEntry;
import app.model.ImageInfo;
import app.video.TranscodeListener;
import app.video.VideoSource;
import app.video.VideoTranscoder;

import java.io.File;
import java.util.ArrayList;

public class CompressFragment extends BaseFragment {

    /**
     * Set in onCreateView before any work starts; the background loop and the transcoder callbacks
     * use it for the helper and for runOnUiThread.
     */
    private ProcessActivity activity;
    /**
     * Set from the back-press dialog or when the transcoder gives up, and read by the background
     * loop between items.
     */
    private boolean cancelled;
    private TextView statusText, percentText;
    private ProgressBar progressBar;
    /**
     * Chooses the photo or video path in onCreateView, and later whether back press shows the
     * cancel dialog.
     */
    private boolean isCompressPhoto;

    /**
     * Created with the fragment, so it posts to the looper of the thread that builds the fragment;
     * only the delayed screen change uses it.
     */
    private Handler handler = new Handler();

    /**
     * Only items.get(0) is transcoded, whatever the list size. Each listener callback posts its
     * view work with runOnUiThread, so it works from whichever thread the transcoder calls back
     * on.
     */
    private void compressVideo(final ArrayList<ImageInfo> items, int value) {
        final ImageInfo imageInfo = items.get(0);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(imageInfo.getPath());
        String bitrateText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // The bitrate text is already read, so a failure while releasing is only logged and
        // compression goes on.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bitrate is in bits per second; a container without it counts as 0.
        // Example: 2,000,000 at value 50 gives a target of 1000 kbps.
        int bitrate = bitrateText == null ? 0 : Integer.valueOf(bitrateText);

        // target bitrate in kbps, scaled by the chosen percentage
        int targetBitrate = (int) ((bitrate * ((float) value / 100)) / 1000);

        // mkdirs does nothing when the folder already exists; the output path below needs it in
        // place.
        File compressedDir = new File(CompressUtils.compressedDirectory);
        compressedDir.mkdirs();

        // The millisecond timestamp gives each run its own name. Only names ending in jpg are
        // treated as photos when the output list is read back, so this file shows as a video.
        final String destPath = CompressUtils.compressedDirectory + "/ve_compress_" + System.currentTimeMillis() + ".mp4";
        VideoSource videoSource = new VideoSource(imageInfo.getPath());

        final VideoTranscoder.TranscodeOptions options = new VideoTranscoder.TranscodeOptions(destPath);
        options.bitrate = targetBitrate;

        showPreparing();

        VideoTranscoder transcoder = new VideoTranscoder();
        transcoder.transcode(videoSource, options, new TranscodeListener() {

            @Override
            public void onCanceled() {
                // A video the transcoder could not finish ends the screen as a cancel does.
                cancelled = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCompressFinished();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                // Truncates, so a progress of 0.456 shows as 45%.
                final int percent = (int) (progress * 100);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText("Compressing");
                        percentText.setText(percent + "%");
                        progressBar.setProgress(percent);
                    }
                });
            }

            @Override
            public void onCompleted() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(destPath)) {
                            File outputFile = new File(destPath);

                            // Width and height are stored as 0 because no dimensions are read for
                            // video. The output file's name is the key ResizedImagesFragment looks
                            // the row up by.
                            activity.helper.insertRecord(outputFile.getName(), imageInfo.getPath(), "" + imageInfo.getSize(), 0, 0, destPath, "" + outputFile.length(), 0, 0);

                            CompressUtils.scanMediaFile(activity, destPath);
                        }

                        onCompressFinished();
                    }
                });
            }
        });
    }

    /**
     * When cancelled, the 100% state is skipped. Either way the screen changes only after the 700
     * ms post below.
     */
    private void onCompressFinished() {
        if (!cancelled) {
            statusText.setText("Compress finished");
            percentText.setText("100%");

            ObjectAnimator.ofInt(progressBar, "progress", 100).start();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // cancelled is read when the post runs, so a cancel arriving during the delay
                // still closes the activity.
                if (cancelled) {
                    activity.finish();
                } else {
                    activity.currentFragment = new ResizedImagesFragment();
                    activity.replaceFragment(activity.currentFragment, "OutputFragment");
                }
            }
        }, 700);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ProcessActivity) getActivity();
        super.onCreateView(inflater, container, savedInstanceState);

        activity.getSupportActionBar().setTitle("Compressing...");
        View v = View.inflate(getContext(), R.layout.process_fragment, null);

        statusText = (TextView) v.findViewById(R.id.resize_txt);
        percentText = (TextView) v.findViewById(R.id.percentage_txt);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar1);

        // The static handoff is cleared once read, so a later screen cannot pick up this batch
        // again.
        final ArrayList<ImageInfo> items = CompressUtils.items;
        CompressUtils.items = null;

        // Missing arguments fall back to 50 percent and photo mode.
        int percentage = getArguments().getInt("selected_value", 50);
        isCompressPhoto = getArguments().getBoolean("is_compress_photo", true);

        if (isCompressPhoto) {
            // The stored int is an ordinal into ResizeType.values(); 0 is the default.
            ImageResizer.ResizeType compressType = ImageResizer.ResizeType.values()[getArguments().getInt("selected_type", 0)];

            CompressTask task = new CompressTask(items, percentage, compressType);
            task.execute();
        } else {
            compressVideo(items, percentage);
        }

        return v;
    }

    private void showPreparing() {
        statusText.setText("Preparing to compress");
        percentText.setText("0%");

        progressBar.setProgress(0);
    }

    class CompressTask extends AsyncTask<Void, Void, Void> {

        private int percent;
        private ArrayList<ImageInfo> items = new ArrayList<ImageInfo>();
        /**
         * processedCount counts items started, including those whose resize returns null, and
         * drives the "n of total" text.
         */
        private int quality, processedCount = 0;
        private ImageResizer.ResizeType compressType;

        public CompressTask(ArrayList<ImageInfo> items, int quality, ImageResizer.ResizeType compressType) {
            super();

            this.items = items;
            this.quality = quality;
            this.compressType = compressType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showPreparing();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits 700 ms after showPreparing before touching the first item.
                Thread.sleep(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (ImageInfo imgInfo : items) {
                // Cancel is checked only between items: the item in progress finishes and its
                // record stays.
                if (cancelled) {
                    break;
                }

                // Incremented before publishing, so the first update reads "Compressing 1 of N"
                // while item 1 is still being resized.
                processedCount++;

                publishProgress();

                ImageEntry cf = ImageResizer.resizeImage(imgInfo.getPath(), quality, compressType);
                // A null result gets no record and no media scan, but it still counted toward
                // progress.
                if (cf == null) continue;

                // Arguments follow the column order that ResizedImagesFragment reads back by
                // index; the resizer's result describes the new file, whose name is the file_id.
                activity.helper.insertRecord(cf.getName(), imgInfo.getPath(), "" + imgInfo.getSize(), imgInfo.getWidth(), imgInfo.getHeight(), cf.getPath(),
                        "" + cf.getSize(), cf.getWidth(), cf.getHeight());

                CompressUtils.scanMediaFile(activity, cf.getPath());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            statusText.setText("Compressing " + processedCount + " of " + items.size());

            // Example: 3 of 8 gives 0.375 times 100, truncated to 37%.
            percent = (int) (((float) processedCount / (float) items.size()) * 100);
            percentText.setText(percent + "%");

            ObjectAnimator.ofInt(progressBar, "progress", percent).start();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs whether the loop finished or broke on cancel; onCompressFinished reads the flag
            // to tell the two apart.
            onCompressFinished();
        }
    }

    /**
     * Only photo mode asks. "Yes" only sets the flag and the loop stops at its next check; "No"
     * leaves the work running. The method returns false in both modes.
     */
    @Override
    public boolean handleBackPressed() {

        if (isCompressPhoto) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Confirm");
            builder.setMessage("Do you want to cancel this process?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelled = true;
                }
            });
            builder.setNegativeButton("No", null);
            builder.create().show();

        }

        return false;
    }

}
