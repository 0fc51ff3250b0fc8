// Replacement for youtubedl-android: what yt-dlp's --dump-json tells of a video.
package com.yausername.youtubedl_android.mapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Four fields only; the library's class also has id, duration and description.
 */
public class VideoInfo {
    private final String title;
    private final String thumbnail;
    private final String formatId;
    private final List<VideoFormat> formats;

    public VideoInfo(JSONObject json) {
        title = json.optString("title", null);
        thumbnail = json.optString("thumbnail", null);
        formatId = json.optString("format_id", null);
        JSONArray array = json.optJSONArray("formats");
        if (array == null) {
            formats = null;
        } else {
            formats = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                formats.add(new VideoFormat(array.optJSONObject(i)));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFormatId() {
        return formatId;
    }

    public List<VideoFormat> getFormats() {
        return formats;
    }
}
