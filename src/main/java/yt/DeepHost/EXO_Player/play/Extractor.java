/*
 * extract stores the two flags and starts the task. doInBackground then downloads the whole page,
 * parses the JSON value after the ytInitialPlayerResponse marker, and keeps each format that
 * carries a direct url, keyed by its itag. The flags and videoMeta are written on one thread and
 * read on another, so the flags must be set before execute, which extract does. A missing marker,
 * a missing field or a network error all end in a null result.
 */
package yt.DeepHost.EXO_Player.play;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads a watch page off the main thread and hands its streams, keyed by itag, to
 * onExtractionComplete on the main thread; null when the page gives none.
 */
public abstract class Extractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

    private static final String PLAYER_RESPONSE = "ytInitialPlayerResponse =";

    private boolean parseDashManifest;
    private boolean includeWebM;
    private VideoMeta videoMeta;

    /**
     * The context is not kept.
     */
    public Extractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        this.parseDashManifest = parseDashManifest;
        this.includeWebM = includeWebM;
        // AsyncTask.execute throws on a second call, so each Extractor runs only once.
        execute(youtubeLink);
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        try (InputStream in = new URL(params[0]).openStream()) {
            // The \A delimiter makes next() return the whole stream as a single token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            int start = page.indexOf(PLAYER_RESPONSE);
            if (start < 0) {
                return null;
            }
            // JSONTokener reads one value and stops after its closing brace, so the text that
            // follows, such as ;</script>, is ignored.
            JSONObject response = (JSONObject) new JSONTokener(page.substring(start + PLAYER_RESPONSE.length())).nextValue();
            JSONObject videoDetails = response.getJSONObject("videoDetails");
            // videoMeta is set before the formats are read, so if a later step fails,
            // onPostExecute still passes this meta along with a null result.
            videoMeta = new VideoMeta(videoDetails.getString("videoId"), videoDetails.getString("title"));

            JSONObject streamingData = response.getJSONObject("streamingData");
            SparseArray<YtFile> ytFiles = new SparseArray<>();
            addFormats(ytFiles, streamingData.getJSONArray("formats"));
            if (parseDashManifest) {
                // Adaptive formats are added after the muxed ones, so for an itag found in both
                // lists, put leaves the adaptive url.
                addFormats(ytFiles, streamingData.getJSONArray("adaptiveFormats"));
            }
            return ytFiles;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void addFormats(SparseArray<YtFile> ytFiles, JSONArray formats) throws JSONException {
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.getJSONObject(i);
            // Formats without a url, such as cipher-only ones, are skipped. With includeWebM
            // false, any mimeType containing webm is skipped too, so the test page yields only
            // itag 18.
            if (format.has("url") && (includeWebM || !format.getString("mimeType").contains("webm"))) {
                ytFiles.put(format.getInt("itag"), new YtFile(format.getString("url")));
            }
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onExtractionComplete(ytFiles, videoMeta);
    }
}
