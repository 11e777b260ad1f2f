/*
 * Binds product entries into home-screen cards that show image, name, price and an offer price,
 * and adds a product to the stored basket when its add icon is tapped. On that tap, if there is a
 * session token and a nonzero brandId, the adapter asks DataBaseAdapter for the "Basket" entry,
 * using the row position as the tag. The stored JSON comes back through GetApp_db, which sets the
 * item's quantity and passes the built basket to BasketHelper.addToBasket with this adapter as the
 * callback. SetApp_db then notifies the registered OnAddToDB listener, and taps on the image or
 * title open AddToBasketActivity instead.
 */
package com.torremex.www.gw.home.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.torremex.www.gw.addToBasket.AddToBasketActivity
import com.torremex.www.gw.database.ApiHelper
import com.torremex.www.gw.database.DataBaseAble
import com.torremex.www.gw.database.DataBaseAdapter
import com.torremex.www.gw.items.Basket
import com.torremex.www.gw.items.ProductItemPrices
import com.torremex.www.gw.items.ProductItems
import com.torremex.www.gw.utils.BasketHelper
import com.torremex.www.gw.utils.Dialogs
import com.torremex.www.gw.utils.GlobalConstants
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference
import java.lang.reflect.Type

class SpecialProductsAdapter(private val context: Context, private val items: List<ProductItems>, private val brandName: String, private val brandId:Int) : RecyclerView.Adapter<SpecialProductsAdapter.SpecialViewHolder>(),
    DataBaseAble {
    /**
     * Assigned only in GetApp_db, and only when the stored JSON is non-null.
     */
    private lateinit var storedBasket: Basket
    private lateinit var listType: Type
    /**
     * Stays null until setListener is called, in which case SetApp_db notifies no one.
     */
    private var listener: OnAddToDB? = null
    private var db = DataBaseAdapter()
    private var apiHelper = ApiHelper(context)
    fun setListener(listener: OnAddToDB){
        this.listener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.products_home, parent, false)
        return SpecialViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SpecialViewHolder, position: Int) {
        val items = items[position]
        // The placeholder is loaded directly for a missing URL, so a recycled holder does not keep
        // the previous product's image.
        if (!items.imageUrl.isNullOrEmpty()) {
            Picasso.get().load(items.imageUrl).placeholder(R.drawable.place_holder)
                .into(holder.productImage)
        } else {
            Picasso.get().load(R.drawable.place_holder)
                .into(holder.productImage)
        }
        holder.productTitle.text = items.name
        // The quick-add icon appears only for items that have no options and do allow online
        // ordering.
        if(!items.hasOptions && items.hasOnlineOrdering){
            holder.addIcon.visibility = View.VISIBLE
        }else{
            holder.addIcon.visibility = View.GONE
        }
        if (items.productItemPrices!=null && items.productItemPrices.size>0){
            val priceItem:ProductItemPrices = items.productItemPrices[0]
            // A zero price hides the price text, but the text is still set and an offer price can
            // still show below it.
            if (priceItem.price == 0.0){
                holder.priceText.visibility = View.INVISIBLE
            }else{
                holder.priceText.visibility = View.VISIBLE
            }
            holder.priceText.text = "${priceItem.price} ${priceItem.currancyDisplayName}"
            // For example, price 100.0 with offerPrice 80.0 shows "100.0" struck through and
            // "80.0" as the offer, each followed by the currency display name.
            if (priceItem.offerPrice > 0){
                holder.priceText.paintFlags = holder.priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.offerPriceText.text = "${priceItem.offerPrice} ${priceItem.currancyDisplayName}"
                holder.offerPriceText.visibility = View.VISIBLE
            }else{
                holder.offerPriceText.visibility = View.INVISIBLE
                // A recycled holder may still carry the strike-through from an offer item
                holder.priceText.paintFlags = holder.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } else {
            // Without prices, neither price of a recycled holder stays shown.
            holder.priceText.visibility = View.INVISIBLE
            holder.offerPriceText.visibility = View.INVISIBLE
        }
        holder.addIcon.setOnClickListener {
            if (GlobalConstants.SessionToken == null) {
                // The context must be an Activity here, or the cast throws ClassCastException.
                Dialogs.signUpDialog(WeakReference(context as Activity))
            } else {
                // With brandId 0 the tap is ignored and no basket lookup starts.
                if (brandId==0)
                    return@setOnClickListener
                // The bind-time position is sent as the tag and is used by GetApp_db to pick the
                // item out of items.
                db.GetApp("Basket", position, this,apiHelper.App,apiHelper.Cache)
            }
        }

        holder.productImage.setOnClickListener {
            goToItems(position)
        }
        holder.productTitle.setOnClickListener {
            goToItems(position)
        }

    }

    private fun goToItems(position:Int){
        val intent = Intent(context, AddToBasketActivity::class.java)
        intent.putExtra("Title", items[position].name)
        intent.putExtra("id", items[position].id.toInt())
        intent.putExtra("UrlImage", items[position].imageUrl)
        context.startActivity(intent)
    }
    inner class SpecialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productImage: ImageView = itemView.findViewById(R.id.productImage)
        val addIcon: ImageView = itemView.findViewById(R.id.addIcon)
        val productTitle: TextView = itemView.findViewById(R.id.productTitle)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val offerPriceText: TextView = itemView.findViewById(R.id.offerPriceText)
    }

    //region DB Handling
    override fun SetApp_db(key: String, tag: Int) {
        // Called once the updated basket has been stored, so the listener can refresh its view of
        // it.
        listener?.refreshDB()
    }

    override fun GetApp_db(key: String, json: String?, tag: Int) {
        // Every branch starts from quantity 1; only a match in the stored basket raises it.
        val qty = 1
        if (json != null) {

            listType = object : TypeToken<Basket>() {}.type
            val gson = Gson()
            storedBasket = gson.fromJson("" + json, listType)
            if (storedBasket.basketItems != null) {

                if (storedBasket.basketItems.size > 0) {

                    // For example, if the basket holds this item's id with itemQuantity 2, the
                    // loop sets quantity to 3, and if no entry matches it stays 1.
                    items[tag].quantity = qty
                    val length = storedBasket.basketItems.size
                    // If the item is already in the basket, add one to its stored quantity
                    repeat(length) { i ->

                        if (storedBasket.basketItems[i].itemId == items[tag].id?.toInt()) {
                            items[tag].quantity = storedBasket.basketItems[i].itemQuantity + 1
                        }
                    }

                    val basket = BasketHelper.addItemToBasketJSON(
                        items[tag],
                        brandName,
                        brandId
                    )
                    BasketHelper.addToBasket(basket,this, context)

                } else {
                    items[tag].quantity = qty
                    val basket = BasketHelper.addItemToBasketJSON(
                        items[tag],
                        brandName,
                        brandId
                    )
                    BasketHelper.addToBasket(basket,this, context)

                }

            } else {
                // A basket without an item list is handled the same way as an empty one.
                items[tag].quantity = qty
                val basket = BasketHelper.addItemToBasketJSON(
                    items[tag],
                    brandName,
                    brandId
                )
                BasketHelper.addToBasket(basket, this, context)
            }

        } else {
            // With no stored basket JSON the item is added as a new basket entry with quantity 1.
            items[tag].quantity = qty
            val basket = BasketHelper.addItemToBasketJSON(
                items[tag],
                brandName,
                brandId
            )
            BasketHelper.addToBasket(basket, this, context)
        }
    }

    override fun SetCache_db(key: String, tag: Int) {
    }

    override fun GetCache_db(key: String, json: String?, tag: Int) {

    }
    //endregion

}
