/*
 * Holds one entry of a failed answer's error list; Gson fills the code and message from the
 * ErrorCode and ErrorMessage keys, and both fields are read-only afterwards.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

/** One error of a server answer. */
public class Errors {

    @SerializedName("ErrorCode")
    private int errorCode;
    @SerializedName("ErrorMessage")
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
