package com.pelvorio.mp4.video.downloader.bean;

/**
 * One downloaded file: its file name and its path.
 */
public class VideoBean {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
