// Replacement for youtubedl-android, handing on to the yt-dlp program: told of a download's progress.
package com.yausername.youtubedl_android;

public interface DownloadProgressCallback {
    void onProgressUpdate(float progress, long etaInSeconds);
}
