/*
 * Maps one row of the remote collected-album table, each field named as its column. Besides the
 * user name and collect_object_id it keeps name, description and cover URL fields named as on an
 * album row, so this row alone holds what an album row shows. user_name can be set but not read
 * here.
 */
package com.bralera.edu.sleepstory.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * An album a user has collected.
 */
public class MyEditionLists extends BmobObject {
    private String user_name;
    private String collect_object_id;
    private String object_class_name;
    private String class_describe;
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

    public String getObject_class_name() {
        return object_class_name;
    }

    public void setObject_class_name(String object_class_name) {
        this.object_class_name = object_class_name;
    }

    public String getClass_describe() {
        return class_describe;
    }

    public void setClass_describe(String class_describe) {
        this.class_describe = class_describe;
    }

    public String getObject_image_url() {
        return object_image_url;
    }

    public void setObject_image_url(String object_image_url) {
        this.object_image_url = object_image_url;
    }
}
