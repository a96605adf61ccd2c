// Stand-in for the device's video codecs (app.video), which cannot run here (see README).
package app.video;

/** Stand-in for the device transcoder's input: a video file. */
public class VideoSource {
    final String path;

    public VideoSource(String path) {
        this.path = path;
    }
}
