/*
 * Maps one row of the remote saved-story table, each field named as its column.
 * TxStoryListsActivity copies title, content and storytype into a StoryItem, and the setters let a
 * row be filled in code.
 */
package com.bralera.edu.sleepstory.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * A story saved from the TianXing story API.
 */
public class TxStoryLists extends BmobObject {
    private int storytype;
    private String title;
    private String content;

    public int getStorytype() {
        return storytype;
    }

    public void setStorytype(int storytype) {
        this.storytype = storytype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
