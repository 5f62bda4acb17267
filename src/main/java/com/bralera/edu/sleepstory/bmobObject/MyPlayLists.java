/*
 * Maps one row of the remote liked-story table, each field named as its column. It keeps the title
 * and play URL under the same field names as a story row, plus a cover URL and collect_object_id,
 * each with a getter and a setter; user_name can only be set here.
 */
package com.bralera.edu.sleepstory.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * A story a user has liked.
 */
public class MyPlayLists extends BmobObject {
    private String user_name;
    private String collect_object_id;
    private String object_title;
    private String object_play_url;
    private String object_image_url;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCollect_object_id() {
        return collect_object_id;
    }

    public void setCollect_object_id(String collect_object_id) {
        this.collect_object_id = collect_object_id;
    }

    public String getObject_title() {
        return object_title;
    }

    public void setObject_title(String object_title) {
        this.object_title = object_title;
    }

    public String getObject_play_url() {
        return object_play_url;
    }

    public void setObject_play_url(String object_play_url) {
        this.object_play_url = object_play_url;
    }

    public String getObject_image_url() {
        return object_image_url;
    }

    public void setObject_image_url(String object_image_url) {
        this.object_image_url = object_image_url;
    }
}
