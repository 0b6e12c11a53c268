package com.pelviren.contactoptimizer.contactcleanapp.data;

/**
 * One promoted app of the catalogue; the field names are the catalogue's JSON names.
 */
public class Ads {

    private String name;
    private String desc;
    private String image;
    private String link;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    /**
     * The app's package name.
     */
    public String getLink() {
        return link;
    }
}
