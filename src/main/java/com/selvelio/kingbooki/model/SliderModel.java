package com.selvelio.kingbooki.model;

/**
 * One home slide. image may be absolute or relative to the image host; link is opened on tap.
 * id is stored without a getter.
 */
public class SliderModel {
    private String id,image,link;

    /**
     * Stored as given. SliderAdapter decides at display time whether image needs the host prefix.
     */
    public SliderModel(String id, String image, String link) {
        this.id = id;
        this.image = image;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
