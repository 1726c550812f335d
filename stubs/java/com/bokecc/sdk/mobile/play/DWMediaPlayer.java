package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the bokecc video SDK's player (a video service that cannot be had here): a plain
 * MediaPlayer that plays a video id as the file {@code <BASE>/<videoId>.mp4}, in one definition.
 */
public class DWMediaPlayer extends MediaPlayer {
    /** Where the videos lie; the system property bokecc.video.base overrides it. */
    public static final String BASE = System.getProperty("bokecc.video.base", "http://videos.example/cc");

    private String videoId;
    private int definitionCode;

    public void setDRMServerPort(int port) {
        // the plain files need no DRM proxy
    }

    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        this.videoId = videoId;
        try {
            setDataSource(BASE + "/" + videoId + ".mp4");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Map<String, Integer> getDefinitions() {
        return Collections.singletonMap("default", definitionCode);
    }

    public int getDefinitionCode() {
        return definitionCode;
    }

    /** Loads the video again in the given definition, as after a reset. */
    public void setDefinition(Context context, int definitionCode) {
        this.definitionCode = definitionCode;
        reset();
        setVideoPlayInfo(videoId, null, null, context);
        prepareAsync();
    }
}
