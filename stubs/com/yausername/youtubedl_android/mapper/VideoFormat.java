// Replacement for youtubedl-android: one format of a video, from yt-dlp's JSON.
package com.yausername.youtubedl_android.mapper;

import org.json.JSONObject;

/**
 * Only three fields; the library's class also holds width and height.
 */
public class VideoFormat {
    private final String formatId;
    private final String url;
    private final String ext;

    VideoFormat(JSONObject json) {
        formatId = json.optString("format_id", null);
        url = json.optString("url", null);
        ext = json.optString("ext", null);
    }

    public String getFormatId() {
        return formatId;
    }

    public String getUrl() {
        return url;
    }

    public String getExt() {
        return ext;
    }
}
