/*
 * Lists products in a RecyclerView with image, title, price and any offer price, and lets a
 * signed-in user add a row's item to the stored basket. Tapping the add icon asks DataBaseAdapter
 * for the "Basket" entry, using the row position as the tag. The answer comes back through
 * GetApp_db, which works out the new quantity and passes a JSON payload to
 * BasketHelper.addToBasket, with this adapter as the callback. SetApp_db then tells the listener
 * to refresh.
 */
package com.torremex.www.gw.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torremex.www.gw.R
import com.torremex.www.gw.database.ApiHelper
import com.torremex.www.gw.database.DataBaseAble
import com.torremex.www.gw.database.DataBaseAdapter
import com.torremex.www.gw.home.adapters.OnAddToDB
import com.torremex.www.gw.items.Basket
import com.torremex.www.gw.items.ProductItemPrices
import com.torremex.www.gw.items.ProductItems
import com.torremex.www.gw.utils.BasketHelper
import com.torremex.www.gw.utils.Dialogs
import com.torremex.www.gw.utils.GlobalConstants
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference
import java.lang.reflect.Type

class AddMoreAdapter(private val context: Context, private val items: List<ProductItems>,
                     private val brandName: String, private val brandId: Int)
    : RecyclerView.Adapter<AddMoreAdapter.MoreViewHolder>(), DataBaseAble {
    /**
     * Reads started here answer through this adapter's DataBaseAble callbacks, not by return
     * value.
     */
    private var db = DataBaseAdapter()
    private var listener: OnAddToDB? = null
    private var apiHelper = ApiHelper(context)
    /**
     * Set only in GetApp_db when a stored value exists; reading it before then throws.
     */
    private lateinit var storedBasket: Basket
    private lateinit var listType: Type

    fun setListener(listener: OnAddToDB) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddMoreAdapter.MoreViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.products_home, parent, false)
        return MoreViewHolder(view)
    }

    inner class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productImage: ImageView = itemView.findViewById(R.id.productImage)
        val addIcon: ImageView = itemView.findViewById(R.id.addIcon)
        val productTitle: TextView = itemView.findViewById(R.id.productTitle)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val offerPriceText: TextView = itemView.findViewById(R.id.offerPriceText)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MoreViewHolder, position: Int) {
        val moreItems = items[position]
        if (!moreItems.imageUrl.isNullOrEmpty()) {
            Picasso.get().load(moreItems.imageUrl).placeholder(R.drawable.place_holder).into(holder.productImage)
        } else {
            Picasso.get().load(R.drawable.place_holder).into(holder.productImage)
        }
        holder.productTitle.text = moreItems.name
        // The add icon shows only for items with no options that allow online ordering, so only
        // those rows can start a basket add.
        if (!moreItems.hasOptions && moreItems.hasOnlineOrdering) {
            holder.addIcon.visibility = View.VISIBLE
        } else {
            holder.addIcon.visibility = View.GONE
        }

        val offerList: ArrayList<ProductItemPrices>? = moreItems.productItemPrices
        if (offerList != null && offerList.size > 0) {
            // Only the first price entry is shown. A zero price hides the text, but the text is
            // still set.
            if (offerList[0].price == 0.0) {
                holder.priceText.visibility = View.INVISIBLE
            } else {
                holder.priceText.visibility = View.VISIBLE
            }
            holder.priceText.text = "" + offerList[0].price + " " + offerList[0].currancyDisplayName
            // The strike-through flag is set or cleared on every bind because rows are reused. A
            // row bound with offerPrice 5 and then reused for one with 0 would stay struck through
            // without the else branch.
            if (offerList[0].offerPrice > 0) {
                holder.priceText.paintFlags = holder.priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.offerPriceText.text = "" + offerList[0].offerPrice + " " + offerList[0].currancyDisplayName
                holder.offerPriceText.visibility = View.VISIBLE
            } else {
                holder.offerPriceText.visibility = View.INVISIBLE
                holder.priceText.paintFlags = holder.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } else {
            // Without prices, neither price of a recycled row stays shown.
            holder.priceText.visibility = View.INVISIBLE
            holder.offerPriceText.visibility = View.INVISIBLE
        }

        // The listener is replaced on each bind and captures this bind's position, which GetApp_db
        // later uses as the index into items.
        holder.addIcon.setOnClickListener {
            if (GlobalConstants.SessionToken == null) {
                // Requires the adapter to be built with an Activity context; any other Context
                // fails this cast.
                Dialogs.signUpDialog(WeakReference(context as Activity))
            } else {
                // With brandId 0, taps by signed-in users do nothing.
                if (brandId == 0) return@setOnClickListener
                db.GetApp("Basket", position, this, apiHelper.App, apiHelper.Cache)
            }

        }
    }

    /**
     * Runs as the store callback and refreshes only if setListener was called.
     */
    override fun SetApp_db(key: String?, tag: Int) {
        listener?.refreshDB()
    }

    /**
     * The tag is the tapped row's position. Quantity starts at 1 and becomes the stored quantity
     * plus one when the basket holds the same id. For example, stored itemQuantity 2 for id 7
     * gives 3. If several entries match, the last one wins. The quantity is written into the
     * shared items list before the add.
     */
    override fun GetApp_db(key: String, value: String?, tag: Int) {
        if (value != null) {
            listType = object : TypeToken<Basket>() {}.type
            // Parses the stored JSON into a Basket; basketItems may still be null.
            storedBasket = Gson().fromJson<Basket>(value + "", listType)
            if (storedBasket.basketItems != null) {
                if (storedBasket.basketItems!!.size > 0) {
                    items[tag].quantity = 1
                    for (i in 0 until storedBasket.basketItems!!.size) {
                        if (storedBasket.basketItems!![i].itemId == items[tag].id) {
                            items[tag].quantity = storedBasket.basketItems!![i].itemQuantity + 1
                        }
                    }
                    BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)
                } else {
                    items[tag].quantity = 1
                    BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)
                }
            } else {
                items[tag].quantity = 1
                BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)
            }
        } else {
            items[tag].quantity = 1
            BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)
        }
    }

    /**
     * Cache results are not used by this adapter; the empty bodies only satisfy DataBaseAble.
     */
    override fun SetCache_db(key: String?, tag: Int) {

    }

    override fun GetCache_db(key: String?, value: String?, tag: Int) {

    }
}
