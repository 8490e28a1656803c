/*
 * Holds the direct stream url of one format that Extractor found.
 */
package yt.DeepHost.EXO_Player.play;

public class YtFile {

    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
