/*
 * A mutable holder for one story's title, subtitle, content, cover URL, link and type, with a
 * getter and setter per field.
 */
package com.bralera.edu.sleepstory.model;

public class StoryInfo {
    /**
     * These fields default to empty strings, so their getters return non-null until a setter is
     * passed null.
     */
    private String title = "";
    private String subtitle = "";
    private String content = "";
    private String coverUrl = "";
    /**
     * Unlike the other fields, this one has no initializer, so getLink returns null until setLink
     * is called.
     */
    private String link;
    private String type = "";

    public StoryInfo() {

    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getLink() {
        return this.link;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public String getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }
}
