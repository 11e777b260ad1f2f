/*
 * Shows deal products in cards two-thirds of the screen wide, with image, name, regular and offer
 * price and an add icon. Tapping the icon, for a signed-in user and a nonzero brandId, asks
 * DataBaseAdapter for the stored "Basket" value, tagged with the list position. That value comes
 * back through the DataBaseAble callback GetApp_db, which sets the product's quantity and hands a
 * JSON entry to BasketHelper.addToBasket with this adapter as the callback. SetApp_db then tells
 * the optional OnAddToDB listener to refresh. Tapping the image or title opens AddToBasketActivity
 * instead.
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
import com.torremex.www.gw.items.ProductItems
import com.torremex.www.gw.utils.BasketHelper
import com.torremex.www.gw.utils.Dialogs
import com.torremex.www.gw.utils.GlobalConstants
import com.torremex.www.gw.utils.UtilityHelper
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference
import java.lang.reflect.Type

class DealOfTheWeekAdpater(private val context: Context, private val items: List<ProductItems>, private val brandName: String, private val brandId: Int) : RecyclerView.Adapter<DealOfTheWeekAdpater.DealViewHolder>(), DataBaseAble {
    /**
     * Optional; while it is null, SetApp_db does nothing.
     */
    private var listener: OnAddToDB? = null
    lateinit var db: DataBaseAdapter
    lateinit var apiHelper: ApiHelper
    /**
     * listType and storedBasket are overwritten on each GetApp_db call that has a stored value.
     */
    lateinit var listType: Type
    lateinit var storedBasket: Basket
      var width = 0

    init {

        db = DataBaseAdapter()
        apiHelper = ApiHelper(context)


        // The screen width is read once, at construction, and reused for every card.
        width = UtilityHelper.getScreenWidth()
    }

    fun setListener(listener: OnAddToDB) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.items_deal_of_the_week, parent, false)
        // Cards are width / 1.5 wide, so 1080 px gives 720 px, and their height wraps the content.
        view.layoutParams = RecyclerView.LayoutParams((width / 1.5).toInt(), RecyclerView.LayoutParams.WRAP_CONTENT)
        return DealViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {

        val items = items[position]
        if (items.imageUrl != null && items.imageUrl.isNotEmpty())
            Picasso.get().load(items.imageUrl).placeholder(R.drawable.place_holder).into(holder.productImage)
        else Picasso.get().load(R.drawable.place_holder).into(holder.productImage)
        holder.productTitle.text = items.name
        // The quick-add icon appears only for products without options that allow online ordering.
        if (!items.hasOptions && items.hasOnlineOrdering)
            holder.addIcon.visibility = View.VISIBLE
        else holder.addIcon.visibility = View.GONE
        val itemPrices = items.productItemPrices
        if (itemPrices != null && itemPrices.size > 0) {

            // A price of 0.0 hides the regular price, though its text is still set below.
            if (itemPrices[0].price == 0.0)
                holder.priceText.visibility = View.INVISIBLE
            else
                holder.priceText.visibility = View.VISIBLE

            // For example, a price of 12.5 with display name X reads "12.5 X".
            holder.priceText.text = "" + itemPrices[0].price + " " + itemPrices[0].currancyDisplayName

            // A positive offer price strikes through the regular price and shows the offer.
            // Otherwise the strike flag is cleared explicitly, because a recycled holder may still
            // carry it from an earlier item.
            if (itemPrices[0].offerPrice > 0) {
                holder.priceText.paintFlags = holder.priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.offerPriceText.text = "" + itemPrices[0].offerPrice + " " + itemPrices[0].currancyDisplayName
                holder.offerPriceText.visibility = View.VISIBLE

            } else {
                holder.offerPriceText.visibility = View.INVISIBLE

                holder.priceText.paintFlags = holder.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } else {
            // Without prices, neither price of a recycled card stays shown.
            holder.priceText.visibility = View.INVISIBLE
            holder.offerPriceText.visibility = View.INVISIBLE
        }
        holder.addIcon.setOnClickListener {
            if (GlobalConstants.SessionToken == null) {
                // The context must be an Activity for this cast to succeed.
                Dialogs.signUpDialog(WeakReference(context as Activity))
            } else {
                // With brandId 0 the tap is ignored.
                if (brandId == 0) return@setOnClickListener
                // The position is passed as the tag, and GetApp_db uses it to index items.
                db.GetApp("Basket", position, this@DealOfTheWeekAdpater, apiHelper.App, apiHelper.Cache)
            }
        }
        holder.productImage.setOnClickListener { goToItems(position) }
        holder.productTitle.setOnClickListener { goToItems(position) }


    }

    private fun goToItems(position: Int) {

        val intent = Intent(context, AddToBasketActivity::class.java)
        intent.putExtra("Title", items[position].name)
        val id = items[position].id
        intent.putExtra("id", id!!.toInt())
        intent.putExtra("UrlImage", items[position].imageUrl)
        context.startActivity(intent)
    }

    /**
     * value is the stored basket JSON, or null when there is none. Every path sets the product's
     * quantity and then adds it. The quantity is 1 unless a stored entry has the same itemId; then
     * it is that entry's quantity plus one, so a stored 3 becomes 4. If several entries match, the
     * last one wins.
     */
    override fun GetApp_db(key: String, value: String?, tag: Int) {
        if (value != null) {
            listType = object : TypeToken<Basket>() {

            }.type
            storedBasket = Gson().fromJson<Basket>("" + value, listType)
            if (storedBasket.basketItems != null) {
                if (storedBasket.basketItems.size > 0) {
                    // This default of 1 holds when no stored entry matches the product.
                    items[tag].setQuantity(1)
                    // An item already in the basket is added with its stored quantity plus one
                    for (i in 0 until storedBasket.basketItems.size) {
                        val itemId = storedBasket.basketItems[i].itemId
                        if (items[tag].id != null)
                            if (itemId == items[tag].id)
                                items[tag].setQuantity(storedBasket.basketItems[i].itemQuantity + 1)
                    }
                    BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)
                } else {
                    items[tag].setQuantity(1)
                    BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)
                }
            } else {
                items[tag].setQuantity(1)
                BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)
            }

        } else {
            // With no stored basket, the product is added with quantity 1.
            items[tag].setQuantity(1)
            BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)
        }
    }

    /**
     * Reached once the store reports a completed write; this lets the listener refresh the basket
     * display.
     */
    override fun SetApp_db(key: String?, tag: Int) {
        if (listener != null)
            listener!!.refreshDB()
    }

    /**
     * Cache reads and writes need no handling in this adapter.
     */
    override fun GetCache_db(key: String?, value: String?, tag: Int) {

    }

    override fun SetCache_db(key: String?, tag: Int) {

    }


    /**
     * Holds the card's views, looked up once per holder so that binding only sets their contents.
     */
    inner class DealViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val productImage: ImageView = itemView.findViewById(R.id.productImage)
        val addIcon: ImageView = itemView.findViewById(R.id.addIcon)
        val productTitle: TextView = itemView.findViewById(R.id.productTitle)
        val priceText: TextView = itemView.findViewById(R.id.priceText)

        val offerPriceText: TextView = itemView.findViewById(R.id.offerPriceText)
    }
}
