/*
 * Runs EXO_Player under Robolectric on a Screen form that records the events it receives, with an
 * arrangement whose view is a LinearLayout holding one TextView. The simulated MediaPlayer logs
 * every data source it is asked to play into played and reports each as 3725000 ms long. Playback
 * time advances only when a test idles the main looper, so positions come out exact. Controls are
 * reached through the static main_layout.player and their tags. tearDown destroys the shared
 * player and resets EXO_Player's static flags, so each test starts fresh.
 */
package yt.DeepHost.EXO_Player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.ReplForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import youtube.YouTubeServer;
import yt.DeepHost.EXO_Player.layout.main_layout;
import yt.DeepHost.EXO_Player.play.Extractor;
import yt.DeepHost.EXO_Player.play.VideoMeta;
import yt.DeepHost.EXO_Player.play.YtFile;
import yt.DeepHost.EXO_Player.unit.ExoPlayerManager;

@RunWith(RobolectricTestRunner.class)
public class EXO_PlayerTest {

    /**
     * The media info provider answers for any source, so this url is only compared as a string.
     */
    private static final String URL = "http://127.0.0.1:8090/a.mp4";

    /**
     * A Form that records each event name and reports it handled, so tests can check which events
     * fired and in what order.
     */
    public static class Screen extends Form {
        final List<String> events = new ArrayList<>();

        @Override
        public boolean dispatchEvent(Component component, String eventName, Object[] args) {
            events.add(eventName);
            return true;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each data source the simulated MediaPlayer was asked to prepare, in order.
     */
    private final List<DataSource> played = new ArrayList<>();
    private Screen screen;
    private LinearLayout layout;
    private AndroidViewComponent arrangement;
    private EXO_Player player;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                played.add(dataSource);
                // 3725000 ms is 1 h 2 min 5 s; being past an hour, it makes the duration label use
                // h:mm:ss. The 0 is the preparation delay.
                return new ShadowMediaPlayer.MediaInfo(3725000, 0);
            }
        });
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        layout = new LinearLayout(screen);
        // The TextView is the arrangement's only child at first, and tests check whether it gets
        // replaced or stays.
        layout.addView(new TextView(screen));
        screen.setContentView(layout);
        arrangement = new AndroidViewComponent() {
            @Override
            public View getView() {
                return layout;
            }
        };
        player = new EXO_Player(screen);
    }

    @After
    public void tearDown() {
        // getSharedInstance builds a manager if none exists, so this works even after tests that
        // never played; destroying it clears the singleton.
        ExoPlayerManager.getSharedInstance(screen).destroyPlayer();
        // Static flags outlive a test in the same JVM, so they are reset here.
        EXO_Player.isRepl = false;
        EXO_Player.appInventor = false;
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, running the progress ticks and playback time that fall
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Idles the main looper until a background extraction gives count results, or a toast shows. */
    private static void awaitMain(List<?> results, int count) throws InterruptedException {
        // Extraction runs on a background thread, so this sleeps and drains the main looper up to
        // 250 × 20 ms = 5 s. It stops early once count results exist or any toast has shown.
        for (int i = 0; i < 250 && results.size() < count && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View control(String tag) {
        return main_layout.player.findViewWithTag(tag);
    }

    private static String text(String tag) {
        return ((TextView) control(tag)).getText().toString();
    }

    /** The speed icon (4) and the rotate icon (5) have no tag; they sit in the play button's row. */
    private static View icon(int index) {
        return ((ViewGroup) control("exo_play").getParent()).getChildAt(index);
    }

    private SimpleExoPlayer exoPlayer() {
        return ExoPlayerManager.getSharedInstance(screen).getPlayerView().getPlayer();
    }

    @Test
    public void videoPlayerReplacesTheArrangementAndPlays() {
        player.Video_Player(arrangement, URL);
        // After 3 idle seconds the clip stands at 3 s, so the labels read 00:03 of 1:02:05.
        idle(3);

        assertEquals(1, layout.getChildCount());
        assertSame(layout.getChildAt(0), main_layout.lLayoutYoutube.getParent());
        // Exactly one source, so the url was prepared once.
        assertEquals(Arrays.asList(DataSource.toDataSource(URL)), played);
        assertEquals("00:03", text("exo_position"));
        assertEquals("1:02:05", text("exo_duration"));
        assertNotNull(((ImageView) control("exo_play")).getDrawable());
        assertTrue(main_layout.player.getHeight() > 0);
        // Layout ran, and the height follows PlayerView's 16:9 rule because main_layout gives the
        // player a WRAP_CONTENT height.
        assertEquals(main_layout.player.getWidth() * 9 / 16, main_layout.player.getHeight());
    }

    @Test
    public void controlsPauseResumeSeekAndDrag() {
        player.Video_Player(arrangement, URL);
        idle(3);
        // Playback starts on its own after Video_Player, so the play button is hidden.
        assertEquals(View.GONE, control("exo_play").getVisibility());

        control("exo_pause").performClick();
        // Paused at 3 s, two more idle seconds leave the label at 00:03.
        idle(2);
        assertEquals("00:03", text("exo_position"));
        assertEquals(View.VISIBLE, control("exo_play").getVisibility());
        assertEquals(View.GONE, control("exo_pause").getVisibility());

        control("exo_rew").performClick();
        idle(1);
        // Rewinding from 3 s clamps at 0.
        assertEquals("00:00", text("exo_position"));
        control("exo_ffwd").performClick();
        idle(1);
        control("exo_ffwd").performClick();
        idle(1);
        control("exo_rew").performClick();
        idle(1);
        // 0 + 15 + 15 − 5 = 25 s.
        assertEquals("00:25", text("exo_position"));

        control("exo_play").performClick();
        idle(2);
        // Two playing seconds move it from 25 to 27 s.
        assertEquals("00:27", text("exo_position"));
        assertEquals(View.VISIBLE, control("exo_pause").getVisibility());

        View timeBar = control("exo_progress");
        float x = timeBar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // A tap at half the bar's width maps to about half of 3725000 ms, near 1862500, which
        // falls within the bounds checked below.
        timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idle(1);
        assertTrue(exoPlayer().getCurrentPosition() > 1500000);
        assertTrue(exoPlayer().getCurrentPosition() < 2300000);
    }

    @Test
    public void speedMenuSetsTheSpeedAndKeepsFullscreenImmersive() {
        player.Video_Player(arrangement, URL);
        idle(1);
        // Enters fullscreen first. The next line then clears the system UI flags, so the final
        // assertion shows that choosing a speed restores immersive mode.
        icon(5).performClick();
        screen.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        icon(4).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Playback Speed", shadowOf(dialog).getTitle().toString());
        assertArrayEquals(new CharSequence[]{"0.75x", "Normal", "1.25x", "1.5x", "2x"}, shadowOf(dialog).getItems());
        // Index 3 of the listed items is 1.5x.
        shadowOf(dialog).clickOnItem(3);

        assertEquals(1.5f, exoPlayer().getPlaybackParameters().speed, 0f);
        assertTrue((screen.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void rotateIconEntersAndLeavesFullscreen() {
        player.Video_Player(arrangement, URL);
        // No idle comes before the assertions, so the fullscreen switch must happen within the
        // click itself.
        icon(5).performClick();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, screen.getWindow().getDecorView().getSystemUiVisibility() & immersive);
        assertEquals(Arrays.asList("onFullScreen"), screen.events);

        icon(5).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(Arrays.asList("onFullScreen", "onExitFullScreen"), screen.events);
    }

    @Test
    public void pauseLeavesFullscreenAndReleasesThePlayer() {
        player.Video_Player(arrangement, URL);
        idle(1);
        ExoPlayerManager manager = ExoPlayerManager.getSharedInstance(screen);
        icon(5).performClick();

        player.Pause();
        assertEquals(Arrays.asList("onFullScreen", "onExitFullScreen"), screen.events);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // A different instance means the singleton was cleared.
        assertNotSame(manager, ExoPlayerManager.getSharedInstance(screen));

        player.Video_Player(arrangement, URL);
        idle(2);
        // A second prepare, now on the fresh player.
        assertEquals(2, played.size());
        // Two idle seconds on the fresh player give 00:02, with nothing carried over from the
        // first play.
        assertEquals("00:02", text("exo_position"));
    }

    @Test
    public void companionAttachesOnlyWhenAppInventorIsSet() {
        EXO_Player companion = new EXO_Player(Robolectric.buildActivity(ReplForm.class).setup().get());
        View before = layout.getChildAt(0);

        companion.Video_Player(arrangement, URL);
        assertSame(before, layout.getChildAt(0));
        assertEquals("Live Testing Not Support", ShadowToast.getTextOfLatestToast());

        companion.AppInventor(true);
        companion.Video_Player(arrangement, URL);
        assertSame(layout.getChildAt(0), main_layout.lLayoutYoutube.getParent());
    }

    @Test
    public void youTubePlayerPlaysTheStreamOfTheAskedItag() throws Exception {
        File video = folder.newFolder("abc");
        // Files named by itag under the id abc; the assertions pair 22 with Mp4_720p and 18 with
        // Mp4_360p.
        Files.write(new File(video, "18.mp4").toPath(), new byte[]{1});
        Files.write(new File(video, "22.mp4").toPath(), new byte[]{2});
        YouTubeServer server = new YouTubeServer(folder.getRoot(), 0);
        // The test sets youtube.url to the server's address, and the assertions expect the played
        // sources to come from it.
        System.setProperty("youtube.url", server.getUrl());
        try {
            player = new EXO_Player(screen);
            player.YouTube_Player(arrangement, player.Mp4_720p(), "abc");
            awaitMain(played, 1);
            assertEquals(Arrays.asList(DataSource.toDataSource(server.getUrl() + "/abc/22.mp4")), played);

            player.YouTube_Player(arrangement, player.Mp4_360p(), "abc");
            awaitMain(played, 2);
            assertEquals(DataSource.toDataSource(server.getUrl() + "/abc/18.mp4"), played.get(1));

            // No file exists for itag 5, so a toast shows and nothing more plays; awaitMain for 3
            // results returns on that toast.
            player.YouTube_Player(arrangement, 5, "abc");
            awaitMain(played, 3);
            assertEquals("Video Quality Not Available", ShadowToast.getTextOfLatestToast());
            assertEquals(2, played.size());

            EXO_Player companion = new EXO_Player(Robolectric.buildActivity(ReplForm.class).setup().get());
            companion.YouTube_Player(arrangement, player.Mp4_360p(), "abc");
            assertEquals("Live Testing Not Support", ShadowToast.getTextOfLatestToast());
            // Clears the toast count, or the awaitMain below would return at once on the earlier
            // toasts.
            ShadowToast.reset();
            companion.AppInventor(true);
            companion.YouTube_Player(arrangement, player.Mp4_720p(), "abc");
            awaitMain(played, 3);
            assertEquals(DataSource.toDataSource(server.getUrl() + "/abc/22.mp4"), played.get(2));
        } finally {
            System.clearProperty("youtube.url");
            server.stop();
        }
    }

    @Test
    public void emptyVideoIdStartsNothing() {
        View before = layout.getChildAt(0);
        player.YouTube_Player(arrangement, player.Mp4_720p(), "");
        assertEquals("Video ID Empty", ShadowToast.getTextOfLatestToast());
        // An empty id stops before anything is placed in the arrangement.
        assertSame(before, layout.getChildAt(0));
    }

    private static String format(int itag, String type) {
        return "{\"itag\":" + itag + ",\"mimeType\":\"video/" + type + "\",\"url\":\"http://v/" + itag + "\"}";
    }

    /**
     * Runs a real Extractor and returns its itags as text, or "null"; the itags come out ascending
     * because SparseArray keeps its keys sorted.
     */
    private static String extract(String link, boolean parseDashManifest, boolean includeWebM) throws InterruptedException {
        final List<String> results = new ArrayList<>();
        new Extractor(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                List<Integer> itags = new ArrayList<>();
                for (int i = 0; ytFiles != null && i < ytFiles.size(); i++) {
                    itags.add(ytFiles.keyAt(i));
                }
                results.add(ytFiles == null ? "null" : itags.toString());
            }
        }.extract(link, parseDashManifest, includeWebM);
        awaitMain(results, 1);
        return results.get(0);
    }

    @Test
    public void extractorTakesPlainUrlsAndLeavesOutDashAndWebMUnlessAsked() throws Exception {
        File page = folder.newFile("watch.html");
        // Holds one muxed mp4 (18), one webm (43), a cipher-only 22 with no url, and one adaptive
        // mp4 (137).
        Files.write(page.toPath(), ("<script>var ytInitialPlayerResponse = {\"videoDetails\":{\"videoId\":\"abc\",\"title\":\"A\"},"
                + "\"streamingData\":{\"formats\":[" + format(18, "mp4") + "," + format(43, "webm")
                + ",{\"itag\":22,\"mimeType\":\"video/mp4\",\"signatureCipher\":\"s=x\"}],"
                + "\"adaptiveFormats\":[" + format(137, "mp4") + "]}};</script>").getBytes("UTF-8"));

        assertEquals("[18]", extract(page.toURI().toString(), false, false));
        // With both flags set, 43 and 137 join, while 22 stays out for lack of a url.
        assertEquals("[18, 43, 137]", extract(page.toURI().toString(), true, true));
        // The missing file makes openStream fail, which gives null.
        assertEquals("null", extract(new File(folder.getRoot(), "missing").toURI().toString(), true, true));
    }
}
