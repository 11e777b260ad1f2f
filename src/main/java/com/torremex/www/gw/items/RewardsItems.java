/*
 * Maps the rewards answer into a list of Reward entries, each a name, a description and its cost
 * in points. The customer's own points total comes separately, through PointsItems.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The rewards points can buy. */
public class RewardsItems extends BaseResponse {

    @SerializedName("Data")
    private ArrayList<Reward> data;

    public ArrayList<Reward> getData() {
        return data;
    }

    /**
     * An int cost; a reward without a Points key reads as 0.
     */
    public static class Reward {
        @SerializedName("Name")
        private String name;
        @SerializedName("Description")
        private String description;
        @SerializedName("Points")
        private int points;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getPoints() {
            return points;
        }
    }
}
