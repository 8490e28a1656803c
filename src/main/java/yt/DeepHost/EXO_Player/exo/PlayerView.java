/*
 * Connects a SimpleExoPlayer to a SurfaceView and to controls found by tag in
 * control_layout.control_view, which is laid over the surface. Clicks and drags go straight to the
 * player, and updateProgress then reads the player back into the play/pause buttons, the time
 * labels and the seek bar. While the view is attached to a window, a self-posting task runs
 * updateProgress about once a second, timed to fall on whole seconds of playback. Until setPlayer
 * is called, each handler and updateProgress returns without acting.
 */
package yt.DeepHost.EXO_Player.exo;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

import yt.DeepHost.EXO_Player.layout.control_layout;

/**
 * The video surface with control_layout's controls over it, bound to the player that setPlayer
 * gives. With a height that is not fixed, it takes a 16:9 height of its width.
 */
public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final View playButton;
    private final View pauseButton;
    private final View rewindButton;
    private final TextView positionView;
    private final TextView durationView;
    private final DefaultTimeBar timeBar;
    private SimpleExoPlayer player;

    /**
     * Reschedules itself for the next whole second of playback: at 3400 ms the delay is 1000 - 400
     * = 600 ms, so the label turns to 00:04 on time. With no player, it waits a full second.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, player == null ? 1000 : 1000 - player.getCurrentPosition() % 1000);
        }
    };

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(new control_layout.control_view(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The lookups must follow the addView above, since they search the overlay just added.
        // findViewWithTag gives null for a missing tag, so the overlay must supply every tag used
        // here, or the setOnClickListener calls below throw.
        playButton = findViewWithTag("exo_play");
        pauseButton = findViewWithTag("exo_pause");
        rewindButton = findViewWithTag("exo_rew");
        positionView = (TextView) findViewWithTag("exo_position");
        durationView = (TextView) findViewWithTag("exo_duration");
        timeBar = (DefaultTimeBar) findViewWithTag("exo_progress");

        // One listener serves all four buttons and tells them apart by identity; any other view,
        // which here is only the exo_ffwd one, takes the fast-forward branch.
        OnClickListener controlListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null) {
                    return;
                }
                if (view == playButton) {
                    player.setPlayWhenReady(true);
                } else if (view == pauseButton) {
                    player.setPlayWhenReady(false);
                } else if (view == rewindButton) {
                    // Rewind steps 5 s back, clamped at 0, so from 3 s it lands on 0. Fast-forward
                    // steps 15 s, clamped at the duration.
                    player.seekTo(Math.max(player.getCurrentPosition() - 5000, 0));
                } else {
                    player.seekTo(Math.min(player.getCurrentPosition() + 15000, player.getDuration()));
                }
                // Refreshes at once, so the play/pause swap and the labels don't wait for the next
                // tick.
                updateProgress();
            }
        };
        playButton.setOnClickListener(controlListener);
        pauseButton.setOnClickListener(controlListener);
        rewindButton.setOnClickListener(controlListener);
        findViewWithTag("exo_ffwd").setOnClickListener(controlListener);

        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress call in updateProgress also fires this
                // callback, with fromUser false, and that must not feed back into a seek.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    positionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The argument must not be null, because it is used at once to bind the video output to this
     * view's surface.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        player.setVideoSurfaceView(surfaceView);
        updateProgress();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Shows pause while playing and play otherwise, and copies position and duration into the
     * labels and the bar, so the bar's units are milliseconds.
     */
    private void updateProgress() {
        if (player == null) {
            return;
        }
        boolean playing = player.isPlaying();
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        positionView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
        // The max is set before the progress, because SeekBar clamps progress to the current max.
        // The int casts hold up to Integer.MAX_VALUE ms, about 24.8 days.
        timeBar.setMax((int) duration);
        timeBar.setProgress((int) position);
    }

    /**
     * Truncates to whole seconds. For example, 3725000 ms is 3725 s, which is past an hour, so it
     * prints as 1:02:05, while 3400 ms prints as 00:03.
     */
    private static String formatTime(long timeMs) {
        long seconds = timeMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the refresh loop on attach. onDetachedFromWindow removes it, so a detached view
        // stops posting.
        post(updateProgressAction);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateProgressAction);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height that isn't EXACTLY becomes 9/16 of the width: 1080 px wide gives 607 px,
        // lowered to the AT_MOST limit if that is smaller, and UNSPECIFIED takes the full 607.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
