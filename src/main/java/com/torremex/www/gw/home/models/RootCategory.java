/*
 * A Gson model of one root category on a brand's home: an id, a name and a background image URL,
 * read-only.
 */
package com.torremex.www.gw.home.models;

import com.google.gson.annotations.SerializedName;

/** A brand's top category on its home page. */
public class RootCategory {

    /**
     * Integer, so it is null, not 0, when absent.
     */
    @SerializedName("Id")
    private Integer id;
    @SerializedName("Name")
    private String name;
    @SerializedName("BackgroundImageUrl")
    private String backgroundImageUrl;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }
}
