// Stand-in for the device's video codecs (app.video), which cannot run here (see README).
package app.video;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Stand-in for the device's video codecs: it hands the work to the ffmpeg and ffprobe commands,
 * re-encoding to H.264/AAC MP4 at options.bitrate kbps. Progress runs from 0 to 1; a run that
 * ffmpeg does not finish is reported as cancelled.
 */
public class VideoTranscoder {

    public static class TranscodeOptions {
        final String destPath;
        /** Target video bitrate in kbps. */
        public int bitrate;

        public TranscodeOptions(String destPath) {
            this.destPath = destPath;
        }
    }

    public void transcode(final VideoSource source, final TranscodeOptions options, final TranscodeListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    double durationUs = probeDuration(source.path) * 1e6;
                    Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-nostats", "-i", source.path,
                            "-c:v", "libx264", "-b:v", options.bitrate + "k", "-c:a", "aac",
                            "-progress", "pipe:1", options.destPath).redirectErrorStream(true).start();
                    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = out.readLine()) != null) {
                        if (line.startsWith("out_time_us=") && durationUs > 0) {
                            try {
                                long us = Long.parseLong(line.substring("out_time_us=".length()));
                                listener.onProgress((float) Math.max(0, Math.min(1, us / durationUs)));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                    if (process.waitFor() == 0 && new File(options.destPath).exists()) {
                        listener.onProgress(1f);
                        listener.onCompleted();
                    } else {
                        listener.onCanceled();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCanceled();
                }
            }
        }.start();
    }

    private static double probeDuration(String path) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).start();
        String text = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
        probe.waitFor();
        return text == null ? 0 : Double.parseDouble(text.trim());
    }
}
