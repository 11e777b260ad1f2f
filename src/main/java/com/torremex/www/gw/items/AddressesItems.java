/*
 * A Gson model of the customer's address list: BaseResponse plus a Data list of Address entries.
 * Each Address carries an id, a label, details, coordinates as text, a building number, and city
 * and area ids.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The customer's delivery addresses. */
public class AddressesItems extends BaseResponse {

    /**
     * Null, not empty, when the answer has no Data key.
     */
    @SerializedName("Data")
    private ArrayList<Address> data;

    public ArrayList<Address> getData() {
        return data;
    }

    public static class Address {
        @SerializedName("Id")
        private int id;
        @SerializedName("Name")
        private String name;
        @SerializedName("Details")
        private String details;
        /**
         * The coordinates are Strings, not doubles, so they hold the server's text as sent. Any
         * parsing to numbers is up to the caller.
         */
        @SerializedName("Latitude")
        private String latitude;
        @SerializedName("Longitude")
        private String longitude;
        @SerializedName("BuildingNumber")
        private String buildingNumber;
        /**
         * The city and area ids are primitive, so an address without them reads as 0.
         */
        @SerializedName("CityId")
        private int cityId;
        @SerializedName("AreaId")
        private int areaId;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDetails() {
            return details;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getBuildingNumber() {
            return buildingNumber;
        }

        public int getCityId() {
            return cityId;
        }

        public int getAreaId() {
            return areaId;
        }
    }
}
