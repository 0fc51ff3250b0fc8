/*
 * Holds one version record: ids, version code and name, a description, two flags and a count. Each
 * getter and setter only reads or writes its field, with no validation or derived values.
 */
package com.pelvorio.mp4.video.downloader.bean;

public class Version {
    private String app_id;
    private String app_id_new;
    private int version_code;
    private String version_name;
    private String desc;
    /**
     * Both flags start false and tube_num starts at 0, so a record with nothing set reads as not
     * forced, not VIP, count zero.
     */
    private boolean is_force = false;
    private boolean is_vip = false;
    private int tube_num;

    public int getTube_num() {
        return tube_num;
    }

    public void setTube_num(int tube_num) {
        this.tube_num = tube_num;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public boolean isIs_vip() {
        return is_vip;
    }

    public void setIs_vip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public String getApp_id_new() {
        return app_id_new;
    }

    public void setApp_id_new(String app_id_new) {
        this.app_id_new = app_id_new;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isIs_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }
}
