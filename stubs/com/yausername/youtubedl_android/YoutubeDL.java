// Replacement for youtubedl-android, which needs Android's native Python: it hands each request on
// to the yt-dlp program of the system (Debian's package yt-dlp), which apt keeps up to date.
package com.yausername.youtubedl_android;

import android.app.Application;

import com.yausername.youtubedl_android.mapper.VideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeDL {
    private static final YoutubeDL INSTANCE = new YoutubeDL();
    /**
     * A progress line of --newline, such as "[download]  42.7% of 1.00MiB at 2.00MiB/s ETA 00:03".
     * The ETA may be "Unknown" or missing, and is then reported as -1.
     */
    private static final Pattern PROGRESS = Pattern.compile("\\[download\\]\\s+(\\d+(?:\\.\\d+)?)%(?:.*?ETA\\s+([\\d:]+))?");

    public enum UpdateStatus {
        DONE, ALREADY_UP_TO_DATE
    }

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    /**
     * yt-dlp is updated by the system's package manager, so this only checks that it answers.
     */
    public UpdateStatus updateYoutubeDL(Application application) throws YoutubeDLException, InterruptedException {
        run(Collections.singletonList("--version"), null);
        return UpdateStatus.ALREADY_UP_TO_DATE;
    }

    /**
     * Resolves the title, thumbnail and formats of the request's URL without downloading it.
     */
    public VideoInfo getInfo(YoutubeDLRequest request) throws YoutubeDLException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("--dump-json");
        command.addAll(request.buildCommand());
        String out = run(command, null).getOut();
        try {
            return new VideoInfo(new JSONObject(out));
        } catch (JSONException e) {
            throw new YoutubeDLException(e);
        }
    }

    /**
     * Downloads as the request's options say, reporting each progress line to the callback.
     */
    public YoutubeDLResponse execute(YoutubeDLRequest request, DownloadProgressCallback callback) throws YoutubeDLException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("--newline");
        command.addAll(request.buildCommand());
        return run(command, callback);
    }

    private YoutubeDLResponse run(List<String> arguments, DownloadProgressCallback callback) throws YoutubeDLException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("yt-dlp");
        command.addAll(arguments);
        File err = null;
        try {
            err = File.createTempFile("yt-dlp", ".err");
            Process process = new ProcessBuilder(command).redirectError(err).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                    Matcher matcher = PROGRESS.matcher(line);
                    if (callback != null && matcher.find()) {
                        callback.onProgressUpdate(Float.parseFloat(matcher.group(1)), seconds(matcher.group(2)));
                    }
                }
            }
            if (process.waitFor() != 0) {
                throw new YoutubeDLException(new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));
            }
            return new YoutubeDLResponse(out.toString());
        } catch (IOException e) {
            throw new YoutubeDLException(e);
        } finally {
            if (err != null) {
                err.delete();
            }
        }
    }

    /**
     * "mm:ss" or "hh:mm:ss" in seconds, -1 when unknown.
     */
    private static long seconds(String eta) {
        if (eta == null) {
            return -1;
        }
        long seconds = 0;
        for (String part : eta.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part);
        }
        return seconds;
    }
}
