/*
 * Events MediaPlayerFragment sends to the one listener set through setListener: progress once a
 * second as position and duration, and completion state when the surface is destroyed.
 */
package com.qualevia.tv.media;

import android.media.MediaPlayer;

public interface PlaybackListener {
    public void onProgressUpdate(int progress, int max);
    public void onPlaybackCompleted(MediaPlayer mediaPlayer);
    public void onBufferingUpdate(MediaPlayer player, int percent);
    public void onPlaybackError(MediaPlayer player, int what, int extra);
    public void onVideoStarted(String videoId);
    public void onCompletionChanged(boolean completed);
    public void onPrepared(MediaPlayer mp);
}
