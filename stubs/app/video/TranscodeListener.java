package app.video;

/** Stand-in for the device transcoder's callbacks. They arrive on the transcoder's own thread. */
public interface TranscodeListener {
    void onCanceled();

    void onProgress(float progress);

    void onCompleted();
}
