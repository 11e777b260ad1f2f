/*
 * A Gson model of the country's city list, each City carrying just an id and a name.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The country's cities. */
public class CityItems extends BaseResponse {

    @SerializedName("CitiesList")
    private ArrayList<City> citiesList;

    public ArrayList<City> getCitiesList() {
        return citiesList;
    }

    /**
     * AreaItems reuses this class for areas, so a field changed here also changes how areas are
     * parsed.
     */
    public static class City {
        @SerializedName("Id")
        private int id;
        @SerializedName("Name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
