/*
 * Maps one row of the remote album table, each field named as its column. The objectId identifies
 * the album, and class_type has no getter, so it is only used in queries.
 */
package com.bralera.edu.sleepstory.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * An album of the catalogue; class_type is its list (1 stories, 2 songs, 3 lullabies).
 */
public class EditionLists extends BmobObject {
    private String object_class_name;
    private String class_describe;
    private String object_image_url;
    private int class_type;

    public String getObject_class_name() {
        return object_class_name;
    }

    public String getClass_describe() {
        return class_describe;
    }

    public String getObject_image_url() {
        return object_image_url;
    }
}
