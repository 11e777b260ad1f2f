/*
 * Shows root categories as a grid of square cards, each with the category's background image and
 * name. Binding loads the image through Picasso and sets the title. A tap on either the image or
 * the title goes through goToPager, which opens PagerActivity with that category's details and the
 * adapter's brandId.
 */
package com.torremex.www.gw.home.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.gw.R
import com.torremex.www.gw.home.models.RootCategory
import com.torremex.www.gw.products.PagerActivity
import com.torremex.www.gw.utils.UtilityHelper
import com.squareup.picasso.Picasso

class CategoreisAdapter(private val context: Context, private val children: List<RootCategory>, private val brandId: Int)
    : RecyclerView.Adapter<CategoreisAdapter.CategoreisViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoreisViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.sub_categories_home, parent, false)
        val width = UtilityHelper.getScreenWidth()
        // Each cell is half the screen width on both sides, so a screen 1080 px wide gives 540 by
        // 540 px cards.
        view.layoutParams = RecyclerView.LayoutParams(width / 2, width / 2)
        return CategoreisViewHolder(view)
    }

    override fun getItemCount(): Int {
        return children.size
    }

    override fun onBindViewHolder(holder: CategoreisViewHolder, position: Int) {
        val root = children[position]

        // A null or empty URL shows the placeholder directly; for a real URL, error() puts up the
        // same placeholder if the load fails.
        if (root.backgroundImageUrl!=null && root.backgroundImageUrl!!.isNotEmpty())
            Picasso.get().load(root.backgroundImageUrl).error(R.drawable.place_holder).into(holder.categoryImage)
        else Picasso.get().load(R.drawable.place_holder).into(holder.categoryImage)


        holder.categoryTitle.text = root.name

        // The click handlers capture the position at bind time, and goToPager uses it to look the
        // category up again in children.
        holder.categoryImage.setOnClickListener {
            goToPager(position)
        }
        holder.categoryTitle.setOnClickListener {
            goToPager(position)
        }
    }

    private fun goToPager(position: Int) {
        val intent = Intent(context, PagerActivity::class.java)
        // PagerActivity receives the title, the category id as an Int, the list position and the
        // brand id under these extra keys.
        intent.putExtra("Title", children[position].name)
        val id = children[position].id
        // The category id must be non-null here; it is converted to Int for the extra.
        intent.putExtra("id", id!!.toInt())
        intent.putExtra("position", position)
        intent.putExtra("brandId", brandId)
        context.startActivity(intent)
    }


    inner class CategoreisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val categoryImage: ImageView = itemView.findViewById(R.id.categoryImage)
        val categoryTitle: TextView = itemView.findViewById(R.id.categoryTitle)
    }
}
