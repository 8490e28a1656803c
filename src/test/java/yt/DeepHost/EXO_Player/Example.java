/*
 * Runs as a JUnit test with no assertions. It prints each source the simulated player is asked to
 * play, and then, over five steps, any new toast and the position and duration labels. Each step
 * sleeps 200 ms of real time, which lets a background extraction progress, and then idles the
 * looper one simulated second, which delivers results and advances playback.
 */
package yt.DeepHost.EXO_Player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import yt.DeepHost.EXO_Player.layout.main_layout;

/**
 * The start, in App Inventor's place: a screen with an arrangement and an EXO_Player made on it,
 * which plays -Dvideo.url, or the 720p stream of -Dvideo.id; then it prints what the screen shows.
 * The simulated device plays any stream as a ten-minute clip.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // The source string sits in a private field of DataSource, so it is read by
                // reflection.
                System.out.println("Playing " + ReflectionHelpers.getField(dataSource, "dataSource"));
                // 600000 ms is 600 s, so the duration prints as 10:00.
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
        Form screen = Robolectric.buildActivity(Form.class).setup().get();
        final LinearLayout layout = new LinearLayout(screen);
        screen.setContentView(layout);
        AndroidViewComponent arrangement = new AndroidViewComponent() {
            @Override
            public View getView() {
                return layout;
            }
        };

        EXO_Player player = new EXO_Player(screen);
        String url = System.getProperty("video.url");
        if (url != null) {
            player.Video_Player(arrangement, url);
        } else {
            // Without video.url, this path runs even when video.id is also unset.
            player.YouTube_Player(arrangement, player.Mp4_720p(), System.getProperty("video.id"));
        }

        int toasts = 0;
        for (int second = 1; second <= 5; second++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Prints only when the count has grown since the last step, and then only the latest
            // toast, so two toasts within one step show as one.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Looked up anew each step, through whatever PlayerView main_layout holds at the time.
            TextView position = (TextView) main_layout.player.findViewWithTag("exo_position");
            TextView duration = (TextView) main_layout.player.findViewWithTag("exo_duration");
            System.out.println("Position " + position.getText() + " of " + duration.getText());
        }
    }
}
