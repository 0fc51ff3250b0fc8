// Replacement for youtubedl-android, handing on to the yt-dlp program: the output of a finished run.
package com.yausername.youtubedl_android;

public class YoutubeDLResponse {
    private final String out;

    public YoutubeDLResponse(String out) {
        this.out = out;
    }

    public String getOut() {
        return out;
    }
}
