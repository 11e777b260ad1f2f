/*
 * A Gson model of a single branch answer: BaseResponse plus one BranchesLocation.Branch under
 * Data, null when absent.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

/** One branch's details. */
public class BranchDetailsItems extends BaseResponse {

    @SerializedName("Data")
    private BranchesLocation.Branch data;

    public BranchesLocation.Branch getData() {
        return data;
    }
}
