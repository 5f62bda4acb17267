/*
 * A mutable holder for one story's name, author, URL, image and description, with a plain getter
 * and setter for each field.
 */
package com.bralera.edu.sleepstory.model;

public class StoryDetail {
    /**
     * Every field starts as an empty string, so its getter returns non-null unless a setter is
     * given null.
     */
    private String name = "";
    private String author = "";
    private String url = "";
    private String image = "";
    private String description = "";

    public StoryDetail() {
    }

    public String getName() {
        return this.name;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getUrl() {
        return this.url;
    }

    public String getImage() {
        return this.image;
    }

    public String getDescription() {
        return this.description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
