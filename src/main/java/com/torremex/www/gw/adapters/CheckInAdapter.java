package com.torremex.www.gw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.gw.items.BranchesLocation;

import java.util.ArrayList;
import java.util.List;

/** Branch names in a list, one TextView row (the layout's root) each. */
public class CheckInAdapter extends ArrayAdapter<BranchesLocation.Branch> {

    public CheckInAdapter(Context context, int resource, List<BranchesLocation.Branch> items) {
        // A copy, so that restart never clears the caller's list.
        super(context, resource, new ArrayList<>(items));
    }

    public void restart(List<BranchesLocation.Branch> items) {
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
