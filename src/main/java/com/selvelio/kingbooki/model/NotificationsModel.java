package com.selvelio.kingbooki.model;

/**
 * One notification. NotificationsAdapter calls equals and startsWith on message, image, menu and
 * url, so none may be null. id is stored without a getter.
 */
public class NotificationsModel {
    private String id,title,message,image,url,menu,date;

    /**
     * Nothing is checked here, so callers must pass empty strings rather than null for message,
     * image, menu and url.
     */
    public NotificationsModel(String id, String title, String message, String image, String url, String menu, String date) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.image = image;
        this.url = url;
        this.menu = menu;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getMenu() {
        return menu;
    }

    public String getDate() {
        return date;
    }
}
