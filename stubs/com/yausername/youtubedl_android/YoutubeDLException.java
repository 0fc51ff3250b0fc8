// Replacement for youtubedl-android, handing on to the yt-dlp program: a run that failed.
package com.yausername.youtubedl_android;

public class YoutubeDLException extends Exception {

    public YoutubeDLException(String message) {
        super(message);
    }

    public YoutubeDLException(Throwable cause) {
        super(cause);
    }
}
