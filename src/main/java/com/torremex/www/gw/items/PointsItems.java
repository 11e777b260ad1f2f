/*
 * Maps the points answer, whose Data object holds only the customer's total; a missing Data leaves
 * getData null, and a missing TotalPoints reads as 0.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

/** The customer's loyalty points. */
public class PointsItems extends BaseResponse {

    @SerializedName("Data")
    private Points data;

    public Points getData() {
        return data;
    }

    public static class Points {
        @SerializedName("TotalPoints")
        private int totalPoints;

        public int getTotalPoints() {
            return totalPoints;
        }
    }
}
