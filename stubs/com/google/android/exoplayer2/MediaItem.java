// Stand-in for ExoPlayer 2.12 (not on Maven Central): only the members this project calls, played by android.media.MediaPlayer.
package com.google.android.exoplayer2;

public final class MediaItem {

    final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }
}
