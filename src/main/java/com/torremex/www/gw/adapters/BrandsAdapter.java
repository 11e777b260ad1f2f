package com.torremex.www.gw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torremex.www.gw.R;
import com.torremex.www.gw.items.BrandsItems;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant's brands, each row its image and name.
 */
public class BrandsAdapter extends ArrayAdapter<BrandsItems.Brand> {
    private final int resource;

    public BrandsAdapter(Context context, int resource, List<BrandsItems.Brand> brands) {
        // A copy, so that restart can clear the adapter's list without touching the caller's.
        super(context, resource, new ArrayList<>(brands));
        this.resource = resource;
    }

    /**
     * Shows the given brands instead of the current ones.
     */
    public void restart(List<BrandsItems.Brand> brands) {
        clear();
        addAll(brands);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        BrandsItems.Brand brand = getItem(position);
        bind(convertView, brand.getName(), brand.getImageUrl());
        return convertView;
    }

    /**
     * Fills a brands_items row; the sub-category list uses the same rows.
     */
    public static void bind(View row, String name, String imageUrl) {
        ((TextView) row.findViewById(R.id.title)).setText(name);
        ImageView image = row.findViewById(R.id.image);
        if (imageUrl != null && !imageUrl.isEmpty())
            Picasso.get().load(imageUrl).placeholder(R.drawable.place_holder).into(image);
        else
            image.setImageResource(R.drawable.place_holder);
    }
}
