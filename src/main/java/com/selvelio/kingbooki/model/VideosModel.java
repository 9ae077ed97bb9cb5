package com.selvelio.kingbooki.model;

/**
 * One video entry. url is the YouTube link handed to the player screen. id is stored without a
 * getter.
 */
public class VideosModel {
    private String id,title,url;

    /**
     * Stored as given. Nothing here checks that url is a YouTube link.
     */
    public VideosModel(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
