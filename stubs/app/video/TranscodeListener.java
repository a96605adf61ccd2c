// Stand-in for the device's video codecs (app.video), which cannot run here (see README).
package app.video;

/** Stand-in for the device transcoder's callbacks. They arrive on the transcoder's own thread. */
public interface TranscodeListener {
    void onCanceled();

    void onProgress(float progress);

    void onCompleted();
}
