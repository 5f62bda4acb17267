/*
 * Maps one row of the remote story table, read-only here: the album name links it to its album,
 * and it holds the title, the play URL and the story text.
 */
package com.bralera.edu.sleepstory.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * A story of an album, named by the album's class name.
 */
public class PlayLists extends BmobObject {
    private String object_class_name;
    private String object_title;
    private String object_play_url;
    private String object_text;

    public String getObject_class_name() {
        return object_class_name;
    }

    public String getObject_title() {
        return object_title;
    }

    public String getObject_play_url() {
        return object_play_url;
    }

    public String getObject_text() {
        return object_text;
    }
}
