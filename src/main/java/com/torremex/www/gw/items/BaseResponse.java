/*
 * The base of the server answer models. Gson fills the IsSucceeded flag and the Errors list, and
 * subclasses add their own fields.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** What every server answer holds: success and the errors. */
public class BaseResponse {

    /**
     * false when the key is absent. setIsSucceeded is the only setter.
     */
    @SerializedName("IsSucceeded")
    private boolean isSucceeded;
    /**
     * Null, not empty, when the answer carries no Errors key.
     */
    @SerializedName("Errors")
    private ArrayList<Errors> errors;

    public boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public ArrayList<Errors> getErrors() {
        return errors;
    }
}
