/*
 * Keeps one shared player and its PlayerView, built together on first use with that first call's
 * Context; later calls ignore their Context. playStream loads a url and asks to play, and playback
 * begins once preparation finishes. destroyPlayer releases the player and clears the instance, so
 * the next getSharedInstance builds a fresh pair.
 */
package yt.DeepHost.EXO_Player.unit;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import yt.DeepHost.EXO_Player.exo.PlayerView;

public class ExoPlayerManager {

    private static ExoPlayerManager mInstance;

    private final SimpleExoPlayer mPlayer;
    private final PlayerView mPlayerView;

    private ExoPlayerManager(Context context) {
        mPlayer = new SimpleExoPlayer.Builder(context).build();
        mPlayerView = new PlayerView(context);
        mPlayerView.setPlayer(mPlayer);
    }

    public static ExoPlayerManager getSharedInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ExoPlayerManager(context);
        }
        return mInstance;
    }

    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    public PlayerView getSimpleExoPlayerView() {
        return getPlayerView();
    }

    public void playStream(String url) {
        mPlayer.setMediaItem(MediaItem.fromUri(url));
        mPlayer.prepare();
        // Play-when-ready is set after prepare; the player starts once preparation completes.
        mPlayer.setPlayWhenReady(true);
    }

    public void stopPlayer(boolean state) {
        mPlayer.stop(state);
    }

    public void destroyPlayer() {
        mPlayer.release();
        mInstance = null;
    }
}
