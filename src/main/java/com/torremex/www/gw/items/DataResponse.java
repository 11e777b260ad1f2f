package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

/** An answer whose Data is text (e.g. the new access token). */
public class DataResponse extends BaseResponse {

    @SerializedName("Data")
    private String data;

    public String getData() {
        return data;
    }
}
