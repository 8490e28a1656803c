// Stand-in for ExoPlayer 2.12 (not on Maven Central): only the members this project calls, played by android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SimpleExoPlayer implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    public static final class Builder {

        /**
         * The context is ignored in this stub, unlike ExoPlayer's Builder, which uses it.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private MediaItem mediaItem;
    private SurfaceHolder surfaceHolder;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private boolean playWhenReady;
    private boolean prepared;

    private SimpleExoPlayer() {
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void prepare() {
        mediaPlayer.reset();
        prepared = false;
        mediaPlayer.setOnPreparedListener(this);
        try {
            mediaPlayer.setDataSource(mediaItem.uri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        setPlayWhenReady(playWhenReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) {
            return;
        }
        if (playWhenReady) {
            mediaPlayer.start();
            setPlaybackParameters(playbackParameters);
        } else {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // Gives 0 before preparation in this stub, where ExoPlayer gives C.TIME_UNSET while the
        // duration is unknown.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(long positionMs) {
        // A seek before preparation is dropped here; ExoPlayer keeps it.
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    /** MediaPlayer starts playback when given a speed, so a paused player only keeps it. */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        if (isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams()
                    .setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        }
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        Surface surface = surfaceHolder.getSurface();
        if (surface != null && surface.isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.setDisplay(null);
    }

    /** Stops playback; the player can be prepared again. */
    public void stop(boolean reset) {
        // The reset flag is ignored and the media item kept; ExoPlayer's stop(true) also clears
        // its media items.
        mediaPlayer.reset();
        prepared = false;
    }

    public void release() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        mediaPlayer.release();
        prepared = false;
    }
}
