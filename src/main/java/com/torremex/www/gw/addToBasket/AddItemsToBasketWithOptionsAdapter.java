/*
 * Feeds an ExpandableListView from one product's option data. Each option group becomes a group
 * row with its label, and each of the group's items becomes a child row. Rows read the items'
 * selected flags every time they are drawn, so whoever changes the flags only has to refresh the
 * list. A null option list counts as zero rows.
 */
package com.torremex.www.gw.addToBasket;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torremex.www.gw.R;
import com.torremex.www.gw.items.AddToBasketNetworkItems;

/**
 * A product's option groups (their labels) and each group's items with name, price and a mark
 * for the selection: check boxes where many may be chosen (type 1), radio buttons where one (type 2).
 * AddItemsToBasketWithOptions changes the selection on a tap.
 */
public class AddItemsToBasketWithOptionsAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final AddToBasketNetworkItems items;
    /**
     * The currency label printed before each non-zero price.
     */
    private final String priceUnit;

    public AddItemsToBasketWithOptionsAdapter(Activity activity, AddToBasketNetworkItems items, String priceUnit) {
        this.activity = activity;
        this.items = items;
        this.priceUnit = priceUnit;
    }

    @Override
    public int getGroupCount() {
        // A product without options gives zero groups, so the list shows nothing.
        return items.getProductItemOptions() == null ? 0 : items.getProductItemOptions().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose item list is null has no children.
        return getGroup(groupPosition).getOptionItems() == null ? 0 : getGroup(groupPosition).getOptionItems().size();
    }

    @Override
    public AddToBasketNetworkItems.ProductItemOption getGroup(int groupPosition) {
        return items.getProductItemOptions().get(groupPosition);
    }

    @Override
    public AddToBasketNetworkItems.OptionItem getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getOptionItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids. Because hasStableIds is false, the list does not rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused. Otherwise the row is inflated without attaching, because the
        // list attaches it.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.option_group_item, parent, false);
        ((TextView) convertView.findViewById(R.id.title)).setText(getGroup(groupPosition).getOptionLable());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.option_child_item, parent, false);
        AddToBasketNetworkItems.OptionItem item = getChild(groupPosition, childPosition);
        // Only type 1 counts as many-choice; every other type is drawn as single choice with a
        // radio button.
        boolean many = getGroup(groupPosition).getOptionType() == 1;
        CompoundButton check = convertView.findViewById(R.id.check);
        CompoundButton radio = convertView.findViewById(R.id.radio);
        // Both visibilities are set every time, because a recycled row may come from a group of
        // the other type.
        check.setVisibility(many ? View.VISIBLE : View.GONE);
        radio.setVisibility(many ? View.GONE : View.VISIBLE);
        (many ? check : radio).setChecked(item.getIsSelected());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getName());
        // A free option shows no price.
        TextView price = convertView.findViewById(R.id.price);
        // For example, with unit "USD" and a price of 3 the text is "USD 3"; a price of 0 or less
        // gives an empty text.
        price.setText(item.getPrice() > 0 ? String.format("%s %s", priceUnit, item.getPrice()) : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to report child clicks, which is how the
        // selection gets changed.
        return true;
    }
}
