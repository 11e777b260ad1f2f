package com.torremex.www.gw.adapters;

import android.content.Context;

import com.torremex.www.gw.items.BranchesLocation;

import java.util.List;

/** The same branch rows, for the list of all the merchant's branches. */
public class CheckInAllBranchesAdapter extends CheckInAdapter {

    public CheckInAllBranchesAdapter(Context context, int resource, List<BranchesLocation.Branch> items) {
        super(context, resource, items);
    }
}
