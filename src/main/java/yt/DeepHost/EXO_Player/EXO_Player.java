/*
 * Non-visible App Inventor extension that builds an ExoPlayer-based view and inserts it into a
 * layout component the caller supplies. It plays either a YouTube video ID or a direct stream URL.
 * For a YouTube ID, the watch link is passed to an Extractor, and its callback picks one stream by
 * quality key and hands it to the shared ExoPlayerManager player. For a direct URL, that player
 * gets the stream straight away. Click listeners on the menu and rotate icons open a
 * playback-speed dialog or toggle immersive landscape fullscreen, firing onFullScreen and
 * onExitFullScreen events. The fullscreen flags and the static context fields are state shared
 * across these callbacks.
 */
package yt.DeepHost.EXO_Player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.util.Util;
import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ReplForm;

import yt.DeepHost.EXO_Player.exo.PlayerView;
import yt.DeepHost.EXO_Player.layout.control_layout;
import yt.DeepHost.EXO_Player.layout.main_layout;
import yt.DeepHost.EXO_Player.play.Extractor;
import yt.DeepHost.EXO_Player.play.VideoMeta;
import yt.DeepHost.EXO_Player.play.YtFile;
import yt.DeepHost.EXO_Player.unit.ExoPlayerManager;

/**
 * Declared non-visible, so it draws nothing itself; each player method builds its views inside the
 * view of the AndroidViewComponent it receives.
 */
@DesignerComponent(
        category = ComponentCategory.EXTENSION,
        description = "<p>SampleDev - EXO Player Extension <br><br> " +
                "<a href = \"https://www.youtube.com/c/SampleDev\" target = \"_blank\">Youtube Channel Link</a> </a> <br><br></p>",
        iconName = "https://res.cloudinary.com/sample-cloud/image/upload/v1545063005/ic.png",
        nonVisible = true,
        version = EXO_Player.VERSION
)

@SimpleObject(external = true)

@UsesLibraries(
        libraries = "exoplayer-core.jar,exoplayer-dash.jar,exoplayer-hls.jar,exoplayer-streaming.jar"
)

@UsesPermissions(
        permissionNames = "android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE"
)

public class EXO_Player extends AndroidNonvisibleComponent implements Component {

    /**
     * Feeds the version value of the designer annotation above, so the two always agree.
     */
    public static final int VERSION = 1;

    /**
     * Shared by startWindowFullscreen and the speed dialog callback, so both apply the same
     * immersive system UI flags.
     */
    private static final int IMMERSIVE_UI_OPTIONS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public static String Video_ID = "";
    /**
     * Set only in the constructor, when the form is a ReplForm; together with appInventor it
     * decides whether playback starts and views are attached.
     */
    public static boolean isRepl = false;
    public static String path_appInventor = "/mnt/sdcard/AppInventor/assets/";
    public static String path_makeroid = "/mnt/sdcard/Makeroid/assets/";
    /**
     * Written by the AppInventor designer property; static, so the last value set applies to every
     * instance.
     */
    public static boolean appInventor = false;
    /**
     * Static and overwritten by every constructor call, so all instances use the container and
     * context of the most recently created one.
     */
    public static ComponentContainer container;
    public static Context context;
    public Activity activity;
    private String VIDEO_ID = "";
    /**
     * The base can be overridden with the youtube.url system property; mLink is rebuilt from it in
     * YouTube_Player before extraction.
     */
    private String BASE_URL = System.getProperty("youtube.url", "https://www.youtube.com");
    private String mLink = BASE_URL + "/watch?v=" + VIDEO_ID;

    /**
     * fullscreen drives the rotate toggle, and speed_fullscreen tells the speed dialog whether to
     * reapply immersive flags; every shown path sets both together.
     */
    boolean fullscreen = false;
    boolean speed_fullscreen = false;

    private ViewGroup arrangement;

    PlayerView mPlayerView;

    private int qualityVideo;

    /**
     * The form from the container backs the component base class, and its context is used both as
     * the static Context and as the Activity whose window is changed for fullscreen.
     */
    public EXO_Player(ComponentContainer container) {
        super(container.$form());

        EXO_Player.container = container;
        EXO_Player.context = container.$context();
        activity = container.$context();

        if (container.$form() instanceof ReplForm) {
            isRepl = true;
        }
    }

    @SimpleFunction(description = "Only YouTube Video ID")
    public void YouTube_Player(final AndroidViewComponent component, int Video_Quality,String VideoId) {
        // A null ID returns silently, while an empty one shows a toast; neither changes the
        // current view or playback.
        if (VideoId == null){
            return;
        }

        if (VideoId.isEmpty()) {
            Toast.makeText(EXO_Player.context.getApplicationContext(), "Video ID Empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reset so the first tap on the new rotate icon enters fullscreen rather than exiting it.
        fullscreen = false;
        speed_fullscreen = false;

        // For example, an ID "abc" gives mLink = BASE_URL + "/watch?v=abc", which
        // extractYoutubeUrl passes to the Extractor.
        VIDEO_ID = VideoId;
        mLink = BASE_URL + "/watch?v=" + VIDEO_ID;

        // The wrapper fills its parent; main_layout.main_layout builds the player and control
        // views and publishes them through static fields.
        LinearLayout linearLayout = new LinearLayout(EXO_Player.container.$context());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(main_layout.main_layout(EXO_Player.container.$context()));

        // Extraction is asynchronous, so playback begins later in onExtractionComplete, possibly
        // after the views below are attached. A companion without AppInventor only shows a toast.
        if (!isRepl || appInventor) {
            extractYoutubeUrl(Video_Quality);
        }
        // Must run after main_layout.main_layout, since main_layout.player refers to the view
        // built by that call; playback started by the extraction callback later uses this field.
        mPlayerView = main_layout.player;

        // control_layout.ic_menu is a static field, so these listeners go on the icons built by
        // the latest main_layout call.
        control_layout.ic_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayBack();
            }
        });

        control_layout.ic_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The YouTube container is forced to full width and wrap-content height on every
                // toggle, before the window mode changes.
                setDimensions(main_layout.lLayoutYoutube, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (!fullscreen) {
                    startWindowFullscreen();
                    fullscreen = true;
                    speed_fullscreen = true;
                } else {
                    exitWindowFullscreen();
                    fullscreen = false;
                    speed_fullscreen = false;
                }
            }
        });


        /*check app isTesting or not*/
        if(isRepl){
            // In the companion, views are attached only when AppInventor is true; otherwise only a
            // toast appears and the built layout is discarded.
            if(appInventor){
                arrangement = (ViewGroup) component.getView();
                arrangement.removeAllViews();
                arrangement.addView(linearLayout);
            }else {
                Toast.makeText(EXO_Player.context.getApplicationContext(), "Live Testing Not Support", Toast.LENGTH_SHORT).show();
            }
        }else{
            // In a built app, whatever the target view held is removed and replaced by the new
            // player layout.
            arrangement = (ViewGroup) component.getView();
            arrangement.removeAllViews();
            arrangement.addView(linearLayout);
        }
    }

    /**
     * Video player for a stream URL
     */
    @SimpleFunction(description = "Only Video URL")
    public void Video_Player(final AndroidViewComponent component, String videoUrl) {
        // Unlike YouTube_Player, this method has no null or empty check on the URL and needs no
        // extraction: the stream is passed to the player directly.
        fullscreen = false;
        speed_fullscreen = false;

        LinearLayout linearLayout = new LinearLayout(EXO_Player.container.$context());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(main_layout.main_layout(EXO_Player.container.$context()));

        mPlayerView = main_layout.player;

        control_layout.ic_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayBack();
            }
        });

        control_layout.ic_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDimensions(main_layout.lLayoutYoutube, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (!fullscreen) {
                    startWindowFullscreen();
                    fullscreen = true;
                    speed_fullscreen = true;
                } else {
                    exitWindowFullscreen();
                    fullscreen = false;
                    speed_fullscreen = false;
                }
            }
        });

        /*check app isTesting or not*/
        if(isRepl){
            if(appInventor){
                // The stream starts before the layout is attached; mPlayerView is already bound,
                // so the video shows once the view is added.
                Play_Video(videoUrl);

                arrangement = (ViewGroup) component.getView();
                arrangement.removeAllViews();
                arrangement.addView(linearLayout);
            }else {
                Toast.makeText(EXO_Player.context.getApplicationContext(), "Live Testing Not Support", Toast.LENGTH_SHORT).show();
            }
        }else{
            Play_Video(videoUrl);

            arrangement = (ViewGroup) component.getView();
            arrangement.removeAllViews();
            arrangement.addView(linearLayout);
        }
    }

    // Video Play
    private void Play_Video(String videoUrl) {
        // Binds the player held by the shared ExoPlayerManager to this view first, then starts the
        // stream on that same player instance.
        mPlayerView.setPlayer(ExoPlayerManager.getSharedInstance(container.$context()).getPlayerView().getPlayer());
        ExoPlayerManager.getSharedInstance(container.$context()).playStream(videoUrl);
    }


    //set orientation
    public void startWindowFullscreen() {
        // The onFullScreen event is dispatched before the window flags and the sensor-landscape
        // orientation are applied.
        onFullScreen();
        View decorView = activity.getWindow().getDecorView();

        decorView.setSystemUiVisibility(IMMERSIVE_UI_OPTIONS);

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void exitWindowFullscreen() {
        // Reverses startWindowFullscreen: it fires the event, clears the immersive flags, locks to
        // portrait and removes FLAG_FULLSCREEN.
        onExitFullScreen();

        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //play back speed
    private void selectPlayBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EXO_Player.container.$context());
        builder.setTitle("Select Playback Speed");
        // The order of these labels must match the index cases in the static selectPlayBack, which
        // maps each tapped position to a speed.
        builder.setItems(new String[]{"0.75x", "Normal", "1.25x", "1.5x", "2x"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectPlayBack(EXO_Player.this, dialog, which);
                        if(speed_fullscreen){
                            // Only immersive mode is reapplied here; fullscreen never ended, so no
                            // event fires and the orientation is left as it is.
                            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_OPTIONS);
                        }
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Maps the dialog position to a speed; for example, tapping "1.5x" gives which = 3 and so
     * 1.5f. Any index outside 0 to 4 leaves the speed unchanged.
     */
    public static void selectPlayBack(EXO_Player player,DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                player.playbackSpeed(0.75f);
                break;
            case 1:
                player.playbackSpeed(1.0f);
                break;
            case 2:
                player.playbackSpeed(1.25f);
                break;
            case 3:
                player.playbackSpeed(1.5f);
                break;
            case 4:
                player.playbackSpeed(2.0f);
                break;
        }
    }

    /**
     * Applied to the player of the shared ExoPlayerManager, so it affects whichever stream is
     * playing; pitch stays at 1.
     */
    public void playbackSpeed(float speed) {
        ExoPlayerManager.getSharedInstance(EXO_Player.container.$context()).getSimpleExoPlayerView().getPlayer()
                .setPlaybackParameters(new PlaybackParameters(speed, 1f));
    }

    //extract Video and play
    private void extractYoutubeUrl(final int Quality) {
        @SuppressLint("StaticFieldLeak")
        Extractor mExtractor = new Extractor(EXO_Player.container.$context()) {

            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {

                // When extraction yields no streams, nothing is shown and no playback starts.
                if (ytFiles != null) {
                    try {
                        // SparseArray.get returns null for a missing key, so a quality code not in
                        // the result makes getUrl throw, and the catch shows the "not available"
                        // toast.
                        String downloadUrl = ytFiles.get(Quality).getUrl();
                        playVideo(downloadUrl);
                    } catch (Exception e) {
                        Toast.makeText(EXO_Player.context.getApplicationContext(), "Video Quality Not Available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        mExtractor.extract(mLink, true, true);
    }

    //Video Play
    private void playVideo(String downloadUrl) {
        // Same binding order as Play_Video: the shared player is attached to mPlayerView before
        // the stream starts.
        mPlayerView.setPlayer(ExoPlayerManager.getSharedInstance(container.$context()).getPlayerView().getPlayer());
        ExoPlayerManager.getSharedInstance(container.$context()).playStream(downloadUrl);
    }

    @SimpleEvent(description = "SampleDev - Default_Link Extension ")
    public void onFullScreen() {
        // Dispatched from startWindowFullscreen, which the rotate listener calls when entering
        // fullscreen.
        EventDispatcher.dispatchEvent(this, "onFullScreen");
    }

    @SimpleEvent(description = "SampleDev - Default_Link Extension ")
    public void onExitFullScreen() {
        EventDispatcher.dispatchEvent(this, "onExitFullScreen");
    }

    /**
     * exo player
     */

    @SimpleFunction()
    public void Pause() {

        // Fullscreen is left first, so the window and orientation are restored whichever stop path
        // follows.
        if(fullscreen){
            exitWindowFullscreen();
            fullscreen = false;
            speed_fullscreen = false;
        }

        // On API 23 and below the shared player is stopped with stopPlayer(true) and the method
        // returns; on newer versions destroyPlayer is called instead.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (ExoPlayerManager.getSharedInstance(container.$context()) != null) {
                ExoPlayerManager.getSharedInstance(container.$context()).stopPlayer(true);
                return;
            }
        }

        ExoPlayerManager.getSharedInstance(container.$context()).destroyPlayer();
    }

    /**
     * A quality code meant for the Video_Quality argument of YouTube_Player, where it is used as
     * the key into the extracted streams.
     */
    @SimpleProperty()
    public int Mp4_360p() {
        return 18;
    }

    /**
     * Another quality code for Video_Quality; extraction shows a toast if it is absent from the
     * result.
     */
    @SimpleProperty()
    public int Mp4_720p() {
        return 22;
    }

    @DesignerProperty(defaultValue = "False", editorType = "boolean")
    @SimpleProperty()
    public void AppInventor(boolean t) {
        // Static, so the value set by one instance is read by every instance's player methods.
        appInventor = t;
    }

    private void setDimensions(View view, int width, int Height) {
        // Edits the params the view already holds and reassigns them so the change takes effect;
        // the view must already have layout params.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = Height;
        view.setLayoutParams(layoutParams);
    }
}
