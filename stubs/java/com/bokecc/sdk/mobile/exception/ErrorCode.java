package com.bokecc.sdk.mobile.exception;

import android.media.MediaPlayer;

/**
 * Stand-in for the bokecc video SDK's error codes, as the player's onError reports them: the
 * stand-in player is a plain MediaPlayer, so they are MediaPlayer's own error codes.
 */
public enum ErrorCode {
    INVALID_REQUEST(MediaPlayer.MEDIA_ERROR_MALFORMED),
    NETWORK_ERROR(MediaPlayer.MEDIA_ERROR_IO),
    PROCESS_FAIL(MediaPlayer.MEDIA_ERROR_UNSUPPORTED);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int Value() {
        return value;
    }
}
