package com.pelvorio.mp4.video.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * App-wide settings: the download folders, the flags kept in SharedPreferences, and the device
 * checks of the version check.
 */
public class VideoAppConfig {
    public static final String MOPUB_AD_UNIT_ID = "video-downloader-interstitial";

    private static final String PREFS = "video_app_config";
    private static final String KEY_SCORE = "score";
    private static final String KEY_IS_VIP = "is_vip";

    /**
     * Both folders lie under external storage, which the FileProvider's paths cover.
     */
    private static final String APP_DIR = "VideoDownloader";

    public static String getVideoDir() {
        return new File(Environment.getExternalStorageDirectory(), APP_DIR + "/Video").getPath();
    }

    public static String getAudioDir() {
        return new File(Environment.getExternalStorageDirectory(), APP_DIR + "/Audio").getPath();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 0 until the user has agreed to rate the app, then 1.
     */
    public static int getScore(Context context) {
        return prefs(context).getInt(KEY_SCORE, 0);
    }

    public static void setScore(Context context) {
        prefs(context).edit().putInt(KEY_SCORE, 1).apply();
    }

    public static boolean getIs_vip(Context context) {
        return prefs(context).getBoolean(KEY_IS_VIP, false);
    }

    public static void setIs_vip(Context context) {
        prefs(context).edit().putBoolean(KEY_IS_VIP, true).apply();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean hasSim_q(Context context) {
        return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The SIM's country, as an ISO code, is not China.
     */
    public static boolean checkCountryIso_no_cn(Context context) {
        return !"cn".equalsIgnoreCase(telephony(context).getSimCountryIso());
    }

    /**
     * The country of the device's locale is not China.
     */
    public static boolean checkCountryCode_no_cn(Context context) {
        return !"CN".equalsIgnoreCase(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isApplicationAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Opens the store page of the given package.
     */
    public static void launchAppDetail(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }
}
