/*
 * Serializable pair of a video path and a name, both public fields set by the constructor.
 */
package com.qualevia.tv.media;

import java.io.Serializable;

public class UnicomVideo implements Serializable {

    public String videoPath;
    public String name;

    public UnicomVideo(String videoPath, String name) {
        this.videoPath = videoPath;
        this.name = name;
    }
}
