/*
 * A mutable holder for a story's content, author, title, numeric type and publish date, filled
 * through setters.
 */
package com.bralera.edu.sleepstory.model;

public class StoryItem {
    /**
     * No field has an initializer, so strings read as null and storyType as 0 until set.
     */
    private String content;
    private String author;
    private String title;
    private int storyType;
    /**
     * Can be set here, but no getter in this class returns it.
     */
    private String publishDate;

    public  String getAuthor() {
        return this.author;
    }

    public String getTitle() {
        return this.title;
    }

    public int getStoryType() {
        return this.storyType;
    }

    public String getContent() {
        return this.content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStoryType(int storyType) {
        this.storyType = storyType;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
