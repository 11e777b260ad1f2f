/*
 * A Gson model of a branch list answer. Branches groups three fields: all branches, the branches
 * within range, and one branch outside the range. Whichever the server leaves out stays null.
 * Branch holds an id, name, address, phone, opening hours text and coordinates.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Branches: all of them, or those within range and the nearest one outside it. */
public class BranchesLocation extends BaseResponse {

    @SerializedName("Branches")
    private Branches branches;

    public Branches getBranches() {
        return branches;
    }

    public static class Branches {
        @SerializedName("AllBranches")
        private ArrayList<Branch> allBranches;
        @SerializedName("WithinTheRangeBranches")
        private ArrayList<Branch> withinTheRangeBranches;
        /**
         * A single Branch, not a list, and null when absent.
         */
        @SerializedName("OutSideTheRangeBranch")
        private Branch outSideTheRangeBranch;

        public ArrayList<Branch> getAllBranches() {
            return allBranches;
        }

        public ArrayList<Branch> getWithinTheRangeBranches() {
            return withinTheRangeBranches;
        }

        public Branch getOutSideTheRangeBranch() {
            return outSideTheRangeBranch;
        }
    }

    public static class Branch {
        /**
         * The id is an Integer, null when absent, but the coordinates are doubles, so a branch
         * without a location reads as 0.0, 0.0.
         */
        @SerializedName("Id")
        private Integer id;
        @SerializedName("Name")
        private String name;
        @SerializedName("Address")
        private String address;
        @SerializedName("Phone")
        private String phone;
        /**
         * Opening hours come as display text, not structured times.
         */
        @SerializedName("OpeningHours")
        private String openingHours;
        @SerializedName("Latitude")
        private double latitude;
        @SerializedName("Longitude")
        private double longitude;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public String getOpeningHours() {
            return openingHours;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
