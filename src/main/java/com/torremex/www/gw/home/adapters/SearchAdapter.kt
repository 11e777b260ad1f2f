/*
 * Binds search-result products to rows with image, name, price, optional offer price and an add
 * icon, and turns taps into either opening a product screen or a basket update. Tapping add needs
 * a session token and a nonzero brand id. It then asks DataBaseAdapter.GetApp for the "Basket"
 * entry, passing the row position as the request code. GetApp_db sets the tapped item's quantity
 * from that entry and passes the item to BasketHelper.addToBasket with the brand name and id.
 * SetApp_db forwards to the optional OnAddToDB listener.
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
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference
import java.lang.reflect.Type

class SearchAdapter(private val context: Context, private val items: List<ProductItems>, private val brandName: String, private val brandId: Int) : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() ,DataBaseAble{
    /**
     * Optional and set through setListener; SetApp_db skips the refresh while it is null.
     */
    private var listener: OnAddToDB? = null
    private lateinit var db: DataBaseAdapter
    private lateinit var apiHelper: ApiHelper
    private lateinit var storedBasket: Basket
    private lateinit var listType: Type

    init {
        db = DataBaseAdapter()
         apiHelper= ApiHelper(context)
    }

    fun setListener(listener: OnAddToDB){
        this.listener=listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
       return SearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.items_search, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val items=items[position]
        if (!items.imageUrl.isNullOrEmpty()) {
            Picasso.get().load(items.imageUrl).placeholder(R.drawable.place_holder).into(holder.productImage)
        } else {
            Picasso.get().load(R.drawable.place_holder).into(holder.productImage)
        }

        holder.productTitle.text=items.name

        // Only items without options that support online ordering get the add icon; other rows
        // keep just the image and title taps.
        if (!items.hasOptions && items.hasOnlineOrdering) {// if hasOptions =false &&hasOnline Order =T
            holder.addIcon.visibility= View.VISIBLE
        }else holder.addIcon.visibility= View.GONE

        if (!items.productItemPrices.isNullOrEmpty()) {
            // A zero price hides the text with INVISIBLE rather than GONE, so the row keeps its
            // layout space; the text is still set below.
            if (items.productItemPrices[0].price == 0.0) {
                holder.priceText.visibility = View.INVISIBLE
            } else holder.priceText.visibility = View.VISIBLE
            holder.priceText.text = (items.productItemPrices[0].price).toString() +" "+(items.productItemPrices[0].currancyDisplayName)

            // Example: price 10.0 and offerPrice 8.0 show "10.0 <currency>" struck through beside
            // "8.0 <currency>". An offerPrice of 0 or less shows only the plain price.
            if (items.productItemPrices[0].offerPrice > 0) {
                holder.priceText.setPaintFlags(holder.priceText.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                holder.offerPriceText.text = (items.productItemPrices[0].offerPrice).toString()+" "+(items.productItemPrices[0].currancyDisplayName)
                holder.offerPriceText.visibility = View.VISIBLE
            } else {
                holder.offerPriceText.visibility = View.GONE
                // Holders are recycled, so the strike-through must be cleared here or a row reused
                // from an offer item would keep the line.
                holder.priceText.setPaintFlags(holder.priceText.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())
            }
        } else {
            // Without prices, neither price of a recycled row stays shown.
            holder.priceText.visibility = View.INVISIBLE
            holder.offerPriceText.visibility = View.GONE
        }

        holder.addIcon.setOnClickListener {

            // With no session token the sign-up dialog is shown instead; the cast requires the
            // adapter's context to be an Activity.
            if (GlobalConstants.SessionToken==null){
                Dialogs.signUpDialog(WeakReference(context as Activity))
            }else{
                // A brand id of 0 makes the add icon do nothing for signed-in users.
                if (brandId==0)return@setOnClickListener
        // The position doubles as the request code, which GetApp_db uses to pick the item from
        // items.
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
    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productImage:ImageView=itemView.findViewById(R.id.productImage)
        val addIcon:ImageView=itemView.findViewById(R.id.addIcon)
        val productTitle:TextView=itemView.findViewById(R.id.productTitle)
        val priceText:TextView=itemView.findViewById(R.id.priceText)
        val offerPriceText:TextView=itemView.findViewById(R.id.offerPriceText)
    }


    override fun SetApp_db(key: String?, reqCode: Int) {
        if(listener!=null){listener!!.refreshDB();}

    }

    override fun SetCache_db(key: String?, reqCode: Int) {

    }

    /**
     * A null result, null basketItems or an empty basket all give quantity 1. If a stored entry
     * has the same item id, quantity becomes 1 plus its stored quantity, so stored 2 gives 3. If
     * several entries match, the last one wins.
     */
    override fun GetApp_db(key: String, res: String?, reqCode: Int) {
        if (res!=null){
            listType = object : TypeToken<Basket>() {
            }.type
            storedBasket = Gson().fromJson<Basket>( "" + res, listType)
            if (storedBasket.basketItems !=null){

                if (storedBasket.basketItems.size>0){
                    items[reqCode].quantity=1
                    for (i:Int in 0 until storedBasket.basketItems.size){
                        if (storedBasket.basketItems[i].itemId==items[reqCode].id){
                            items[reqCode].quantity=1+storedBasket.basketItems[i].itemQuantity
                        }
                    }
                    BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[reqCode],brandName,brandId),this@SearchAdapter,context)

                }else{
                    items[reqCode].quantity=1
                    BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[reqCode],brandName,brandId),this@SearchAdapter,context)

                }
            }else{items[reqCode].quantity=1
            BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[reqCode],brandName,brandId),this,context)}
        }else{ items[reqCode].quantity=1
            BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[reqCode],brandName,brandId),this,context)}
    }

    override fun GetCache_db(key: String?, res: String?, reqCode: Int) {

    }

    /**
     * Opens AddToBasketActivity with the "Title", "id" and "UrlImage" extras; the id is
     * force-unwrapped, so a null id throws here.
     */
    private fun goToItems(position:Int){
        val intent= Intent(context, AddToBasketActivity::class.java)
        intent.putExtra("Title",items[position].name)
        intent.putExtra("id", items[position].id!!)
        intent.putExtra("UrlImage",items[position].imageUrl)
        context.startActivity(intent )
    }

}
