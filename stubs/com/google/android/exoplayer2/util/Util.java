// Stand-in for ExoPlayer 2.12 (not on Maven Central): only the members this project calls, played by android.media.MediaPlayer.
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
