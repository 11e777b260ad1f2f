/*
 * Binds home slider entries to full-width image rows and routes a tap on the image by what the
 * entry links to. A product id is checked first and opens AddToBasketActivity only when hasProduct
 * is true. Otherwise a category id, then a brand id, is handed to GetProductFullDetails with 23 or
 * 22 as its second argument.
 */
package com.torremex.www.gw.home.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.gw.R
import com.torremex.www.gw.addToBasket.AddToBasketActivity
import com.torremex.www.gw.home.models.HomeSlider
import com.torremex.www.gw.restful.GetProductFullDetails
import com.torremex.www.gw.utils.UtilityHelper
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

class SliderAdapter(private val context: Context, private val children: List<HomeSlider>): RecyclerView.Adapter<SliderAdapter.SliderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderViewHolder {
        var view= LayoutInflater.from(parent.context).inflate(R.layout.slider_item , parent, false);
        // The height is half the screen width, so a 1080-pixel-wide screen gives 540-pixel-tall
        // slides, a fixed 2:1 shape.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,UtilityHelper.getScreenWidth()/2)
        return SliderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return children.size
    }

    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {
    val child= children[position]

        if(!child.imageUrl.isNullOrEmpty()){
            // The long placeholder shows while the URL loads, and on its own when the URL is null
            // or empty.
            Picasso.get().load(child.imageUrl).placeholder(R.drawable.long_place_holder).into(holder.sliderImage)
        }else{
            Picasso.get().load(R.drawable.long_place_holder).into(holder.sliderImage)
        }

        holder.sliderImage.setOnClickListener{

            // An entry with a product id but hasProduct false ignores taps, even if it also has a
            // category or brand id.
            if (child.productItemId!=null){
                if (child.hasProduct){
                // The extras mirror the search list's product launch: name as "Title", product id
                // as "id", slide image as "UrlImage".
                val intent= Intent(context, AddToBasketActivity::class.java)
                intent.putExtra("Title",child.productName)
                    intent.putExtra("id",child.productItemId!!)
                    intent.putExtra("UrlImage",child.imageUrl)
                    context.startActivity(intent )
                }
            }else if (child.categoryId!=null){
                GetProductFullDetails(WeakReference(context), 23,child.categoryId!!)
            }else if (child.brandId!=null){
                GetProductFullDetails(WeakReference(context), 22,child.brandId!!)
            }

        }

    }

    inner class SliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val sliderImage:ImageView=itemView.findViewById(R.id.sliderImage)
    }

}
