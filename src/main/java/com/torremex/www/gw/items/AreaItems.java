/*
 * A Gson model of a city's delivery areas, reusing CityItems.City, so each area is just an id and
 * a name.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The city's delivery areas. */
public class AreaItems extends BaseResponse {

    @SerializedName("AreasList")
    private ArrayList<CityItems.City> areasList;

    public ArrayList<CityItems.City> getAreasList() {
        return areasList;
    }
}
