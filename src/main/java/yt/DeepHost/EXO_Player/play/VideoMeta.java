/*
 * Holds the video id and title that Extractor reads from videoDetails; only code in this package
 * can create one.
 */
package yt.DeepHost.EXO_Player.play;

public class VideoMeta {

    private final String videoId;
    private final String title;

    VideoMeta(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }
}
