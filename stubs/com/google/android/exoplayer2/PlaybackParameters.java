// Stand-in for ExoPlayer 2.12 (not on Maven Central): only the members this project calls, played by android.media.MediaPlayer.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    public final float speed;
    public final float pitch;

    /**
     * This stub takes any speed or pitch; ExoPlayer's rejects values not above zero.
     */
    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
