package com.pelvorio.mp4.video.downloader;

import android.app.Application;

/**
 * The application class declared in the manifest. is_vip is decided by the version check of the
 * launcher screen and read by the URL checks of the preview screen.
 */
public class JKOLMN_HDApplication extends Application {
    public static boolean is_vip = false;
}
