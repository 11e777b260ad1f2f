/*
 * Draws each basket line of an order, showing image, brand, item name, options, special
 * instructions, normal and offer price, and quantity. Each row also has delete and plus/minus
 * controls. The adapter keeps its own list reference: getCount, getItem and getView all read it,
 * and restart swaps it. Rows are recycled through viewHolder, so every getView call rebinds all
 * fields and click listeners for the current position. User actions leave the data unchanged here;
 * they are reported through OnCustomListClicked. Displayed values change only when the owner
 * passes a list to restart.
 */
package com.torremex.www.gw.ordering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.gw.R;
import com.torremex.www.gw.items.Basket;
import com.torremex.www.gw.items.ItemOption;
import com.torremex.www.gw.utils.CircleTransform;
import com.torremex.www.gw.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Basket.BasketItem>
{
	private OnCustomListClicked listener;
	private Context context;
	/**
	 * The list being drawn. The ArrayAdapter base keeps the constructor's list, so count and item
	 * reads are overridden to use this field after restart.
	 */
	private List<Basket.BasketItem> items;
	/**
	 * Scratch text for one row's options, reset at the start of each row that has options.
	 */
	private String options = "";

	public OrderAdapter(Context context, int resource, List<Basket.BasketItem> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
	}

	/**
	 * Swaps in the given list reference and redraws every visible row.
	 */
	public void restart(List<Basket.BasketItem> objects)
	{
		this.items = objects;
		notifyDataSetChanged();
	}

	public void setListener(OnCustomListClicked listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are positions, so an id does not stay with an item when the list changes.
		return position;
	}

	@Override
	public Basket.BasketItem getItem(int position)
	{
		return items.get(position);
	}

	@SuppressWarnings("all")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		viewHolder holder;
		// A new row inflates the layout and stores its views in the tag; a recycled row reuses the
		// stored holder.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.order_items, parent, false);
			holder = new viewHolder();
			holder.brandName = convertView.findViewById(R.id.brandName);
			holder.title = convertView.findViewById(R.id.title);
			holder.price = convertView.findViewById(R.id.price);
			holder.delete = convertView.findViewById(R.id.delete);
			holder.image = convertView.findViewById(R.id.image);
			holder.addOnes = convertView.findViewById(R.id.addOnes);
			holder.separatorView = convertView.findViewById(R.id.separatorView);
			holder.specialInstructions = convertView.findViewById(R.id.specialInstructions);
			holder.offerPrice = convertView.findViewById(R.id.offerPrice);
			holder.quantityLayout = convertView.findViewById(R.id.quantityLayout);
			holder.Plus = convertView.findViewById(R.id.Plus);
			holder.Minus = convertView.findViewById(R.id.Minus);
			holder.quantityPlay = convertView.findViewById(R.id.quantityPlay);
			convertView.setTag(holder);
		}
		else {
			holder = (viewHolder) convertView.getTag();
		}

		holder.quantityPlay.setText(String.valueOf(items.get(position).getItemQuantity()));

		// A missing URL, including the literal text "null", shows the local placeholder; either
		// image is resized to 300x300 and cropped to a circle.
		if (items.get(position).getItemURL() == null || items.get(position).getItemURL().isEmpty() || items.get(position).getItemURL().equals("null")) {
			Picasso.get().load(R.drawable.place_holder).resize(300, 300).transform(new CircleTransform()).into(holder.image);
		}
		else {
			Picasso.get().load(items.get(position).getItemURL()).resize(300, 300).transform(new CircleTransform()).into(holder.image);
		}

		// The delete icon is tinted to a fixed colour on every bind.
		UtilityHelper.ChangeIconColor(holder.delete, context.getResources().getDrawable(R.drawable.delete_order), Color.parseColor("#585555"));

		holder.image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Listeners capture this call's position and are replaced on each getView, so a
				// recycled row reports its current position.
				if (listener != null)
					listener.OnClickProductImage(v, position);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null) //make sure the listener were registered
					listener.OnClickDeleteFromBasket(position);
			}
		});

		// matches("") is true only for an empty string; a non-empty instruction is shown through a
		// formatted string resource.
		if (!items.get(position).getItemInstructions().matches("")) {
			String stringSpecialInstructions = context.getResources().getString(R.string.orderSpecialInstructions_st, items.get(position).getItemInstructions());
			holder.specialInstructions.setText(stringSpecialInstructions);
			holder.specialInstructions.setVisibility(View.VISIBLE);
		}
		else {
			holder.specialInstructions.setVisibility(View.GONE);
		}

		if (items.get(position).getHasOptions()) {

			options = "";

			// Option names are joined with " , " and the last two characters are cut. Example:
			// Cheese and Onion give "Cheese , Onion , ", trimmed to "Cheese , Onion " with the
			// final space kept. An empty option list leaves "", and the row is hidden.
			for (int i = 0; i < items.get(position).getItemOptions().size(); i++) {
				options = options + items.get(position).getItemOptions().get(i).getOptionName() + " , ";
			}
			if (options.length() > 2) {

				options = options.substring(0, options.length() - 2);
				holder.addOnes.setText(options);
				holder.addOnes.setVisibility(View.VISIBLE);
				holder.separatorView.setVisibility(View.VISIBLE);

			}
			else {
				holder.addOnes.setVisibility(View.GONE);
				holder.separatorView.setVisibility(View.GONE);
			}
		}
		else {
			holder.addOnes.setVisibility(View.GONE);
			holder.separatorView.setVisibility(View.GONE);
		}

		holder.title.setText(items.get(position).getItemName());
		holder.brandName.setText(items.get(position).getItemBrandName());

		// With an offer above 0, the normal price is struck through and the offer is shown beside
		// it. Otherwise the strike flag is cleared, because a recycled row may still carry it from
		// another item.
		if (items.get(position).getItemTotalOfferPrice() > 0) {
			holder.price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.offerPrice.setText(items.get(position).getItemPriceUnit() + " " + UtilityHelper.round(items.get(position).getItemTotalOfferPrice(), 2));
			holder.offerPrice.setVisibility(View.VISIBLE);
		}
		else {

			holder.offerPrice.setVisibility(View.GONE);
			holder.price.setPaintFlags(holder.price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
		// The normal price is always shown, rounded to 2 decimals and prefixed by the item's price
		// unit.
		holder.price.setText(items.get(position).getItemPriceUnit() + " " + UtilityHelper.round(items.get(position).getItemTotalPrice(), 2));

		holder.Plus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Plus and Minus only report the wanted quantity, which must stay between 1 and
				// 29. Example: 29 plus 1 gives 30 and is dropped; 1 minus 1 gives 0 and is
				// dropped.
				int quantity = (getItem(position).getItemQuantity() + 1);
				if (quantity >= 30)
					return;
				if (quantity < 1)
					return;
				if (listener != null) //make sure the listener were registered
					listener.onClickChangeQuantity(position, quantity);

			}
		});

		holder.Minus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int quantity = (getItem(position).getItemQuantity() - 1);
				if (quantity >= 30)
					return;
				if (quantity < 1)
					return;
				if (listener != null) //make sure the listener were registered
					listener.onClickChangeQuantity(position, quantity);

			}
		});

		return convertView;
	}

	/**
	 * Holds one row's views so that recycled rows skip the findViewById lookups.
	 */
	public class viewHolder
	{
		TextView brandName, title, price, addOnes, specialInstructions, offerPrice, Plus, Minus, quantityPlay;
		LinearLayout quantityLayout;
		ImageView image, delete;
		View separatorView;
	}

	/**
	 * Callbacks for row actions, each given the row's position in the current list;
	 * onClickChangeQuantity receives the new quantity, not a step.
	 */
	public interface OnCustomListClicked
	{
		void OnClickProductImage(View clickedView, int position);

		void OnClickDeleteFromBasket(int position);

		void onClickChangeQuantity(int position, int quantity);
	}

}
