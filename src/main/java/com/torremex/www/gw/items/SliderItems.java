package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;
import com.torremex.www.gw.home.models.HomeSlider;

import java.util.List;

/** The merchant's slider. */
public class SliderItems extends BaseResponse {

    @SerializedName("Data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /** A slide: the same fields as a home slide. */
    public static class Datum extends HomeSlider {
    }
}
