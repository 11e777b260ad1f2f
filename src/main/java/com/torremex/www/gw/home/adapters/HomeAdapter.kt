/*
 * Builds a home screen from one HomeModel as a fixed list of eight rows: a slider, a category
 * grid, five horizontal product rows and a social-links row. Each position doubles as its own view
 * type, so getItemViewType, onCreateViewHolder and onBindViewHolder all branch on the same
 * constants, and each holder fills a nested RecyclerView or a row of links from the matching part
 * of parents. Product rows register this adapter as the OnAddToDB listener of their inner
 * adapters, so a refreshDB from any of them is passed on to the OnAddToDBHome listener given
 * through setListener. The shared firstTime flag lets the slider's decoration, snap helper and
 * auto-scroll loop be set up only once.
 */
package com.torremex.www.gw.home.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.gw.R
import com.torremex.www.gw.home.CirclePagerIndicatorDecoration
import com.torremex.www.gw.home.ScrollingLinearLayoutManager
import com.torremex.www.gw.home.models.HomeModel
import com.torremex.www.gw.home.models.HomeSlider
import com.torremex.www.gw.home.models.RootCategory
import com.torremex.www.gw.items.ProductItems
import com.torremex.www.gw.products.PagerActivity

/**
 * The context must be an Activity, because the slider loop casts it. brandName and brandId are
 * handed to every product row adapter, and brandId also goes to the category adapter and to
 * PagerActivity.
 */
class HomeAdapter(

    val context: Context,
    val parents: HomeModel,
    private val brandName: String,
    val brandId:Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),OnAddToDB {
    /**
     * Each constant is both a view type and the adapter position it sits at. Positions 0 to 6
     * follow these values in order, and any other position counts as social media, so changing a
     * value moves that row.
     */
    private val TYPE_Categoreis = 1
    private val TYPE_NewArrivals = 2
    private val TYPE_Offers = 3
    private val TYPE_DealWeak = 4
    private val TYPE_BestSellers = 5
    private val TYPE_SpecialProduct = 6
    private val TYPE_SocialMedia = 7
    /**
     * It is private and not reassigned in this class, so the slider always takes position 0.
     */
    private var TYPE_Slider = 0
 /**
  * Set to true after the first slider bind that has slides. While it is true, later binds only
  * replace the layout manager and adapter, so the indicator decoration is not added twice and no
  * second scroll loop is posted.
  */
 var firstTime=false
    /**
     * The host screen implements this to reload after a product row reports a database change.
     */
    interface OnAddToDBHome{
        fun refreshDbHome()
    }
    private var listener: OnAddToDBHome? = null

    fun setListener(listener: OnAddToDBHome) {
        this.listener = listener
    }
    /**
     * DealOfTheWeekAdpater instances call this. If setListener was never called, the call is
     * dropped.
     */
    override fun refreshDB() {
        listener?.refreshDbHome()
    }

    /**
     * For example, position 3 returns TYPE_Offers, while position 7 or any higher position returns
     * TYPE_SocialMedia.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == TYPE_Slider) TYPE_Slider
        else if (position == TYPE_Categoreis) TYPE_Categoreis
        else if (position == TYPE_NewArrivals) TYPE_NewArrivals
        else if (position == TYPE_Offers) TYPE_Offers
        else if (position == TYPE_DealWeak) TYPE_DealWeak
        else if (position == TYPE_BestSellers) TYPE_BestSellers
        else if (position == TYPE_SpecialProduct) TYPE_SpecialProduct
        else TYPE_SocialMedia
    }

    /**
     * All five product types share one layout and ProductsHolder. Only onBindViewHolder decides
     * which list and which title handling they get.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_Slider) {
            val viewSlider = LayoutInflater.from(context)
                .inflate(R.layout.items_parent_slider, parent, false)
            SliderHolder(viewSlider)
        } else if (viewType == TYPE_Categoreis) {
            val viewCategory = LayoutInflater.from(context)
                .inflate(R.layout.item_parent_catrgory, parent, false)
            CategoryHolder(viewCategory)
        } else if (viewType == TYPE_NewArrivals) {
            val viewProducts = LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent, false)
            ProductsHolder(viewProducts)
        } else if (viewType == TYPE_Offers) {
            val viewProducts = LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent, false)
            ProductsHolder(viewProducts)
        } else if (viewType == TYPE_DealWeak) {
            val viewProducts = LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent, false)
            ProductsHolder(viewProducts)
        } else if (viewType == TYPE_BestSellers) {
            val viewProducts = LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent, false)
            ProductsHolder(viewProducts)
        } else if (viewType == TYPE_SpecialProduct) {
            val viewProducts = LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent, false)
            ProductsHolder(viewProducts)
        } else {
            val viewSocialMedia = LayoutInflater.from(context)
                .inflate(R.layout.item_parent_social, parent, false)
            SocialHolder(viewSocialMedia)
        }
    }

    /**
     * Each cast relies on onCreateViewHolder having made the matching holder for the same view
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_Slider) {
            val sliderHolder = holder as SliderHolder
            sliderHolder.setSliderDetails(parents.homeSliders)

        } else if (getItemViewType(position) == TYPE_Categoreis) {
            val categoryHolder = holder as CategoryHolder
            categoryHolder.setCategoryDetails(
                parents.rootCategories,
                context.getString(R.string.Categories_st)
            )

        } else if (getItemViewType(position) == TYPE_NewArrivals) {
            val productsHolder = holder as ProductsHolder
            productsHolder.setProductsDetails(
                parents.newArraivalProducts.productItems,
                context.getString(R.string.NewArrivals_st)
            )

        } else if (getItemViewType(position) == TYPE_Offers) {
            val productsHolder = holder as ProductsHolder
            productsHolder.setProductsDetails(
                parents.specialOfferProducts.productItems,
                context.getString(R.string.SpecialOffers_st)
            )

        } else if (getItemViewType(position) == TYPE_DealWeak) {
            val productsHolder = holder as ProductsHolder
            // The deal row is the only one bound through setDealDetails, which is also the only
            // path that shows a row title.
            productsHolder.setDealDetails(
                parents.dealOfTheWeekProducts.productItems,
                context.getString(R.string.DealOfTheWeek_st)
            )

        } else if (getItemViewType(position) == TYPE_BestSellers) {
            val productsHolder = holder as ProductsHolder
            productsHolder.setProductsDetails(
                parents.bestSellerProducts.productItems,
                context.getString(R.string.BestSellerProducts_st)
            )

        } else if (getItemViewType(position) == TYPE_SpecialProduct) {
            val productsHolder = holder as ProductsHolder
            productsHolder.setProductsDetails(
                parents.specialProducts.productItems,
                context.getString(R.string.SpecialOfferProducts_st)
            )
        } else if (getItemViewType(position) == TYPE_SocialMedia) {
            val socialHolder = holder as SocialHolder
            socialHolder.setSocialDetails(parents)

        }
    }

    /**
     * Fixed at eight to cover the seven constants plus the social row. A row with an empty list
     * still takes its position, and its holder hides the inner views instead.
     */
    override fun getItemCount(): Int {
        return 8;
    }

    inner class SliderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvSlider = itemView.findViewById<RecyclerView>(R.id.rv_slider)


        /**
         * The slides come from parents.homeSliders, which onBindViewHolder also passes in as
         * sliders. With no slides, only the inner list is hidden.
         */
        fun setSliderDetails(sliders: List<HomeSlider>) {
            if (!sliders.isEmpty()) {
                rvSlider.visibility = View.VISIBLE
                val manager = ScrollingLinearLayoutManager(
                    rvSlider.context,
                    LinearLayoutManager.HORIZONTAL,
                    false, 3000
                )
                // The layout manager and adapter are replaced on every bind, so a rebind with new
                // data shows the new slides.
                rvSlider.layoutManager = manager
                rvSlider.adapter = SliderAdapter(rvSlider.context, parents.homeSliders)
                if (!firstTime) {
                    rvSlider.addItemDecoration(CirclePagerIndicatorDecoration())
                    val helper = LinearSnapHelper()
                    helper.attachToRecyclerView(rvSlider)
                    // The no-argument Handler uses the looper of the calling thread, here the main
                    // thread where binding happens.
                    val handler = Handler()
                    // Advances the slider periodically and wraps back to the first item
                    handler.postDelayed(object : Runnable {
                        // count runs from 1 up to the last slider position, then goes back to 0. The loop
                        // reposts every 2500 ms until the screen's activity has gone.
                        var count = 0
                        override fun run() {
                            // When the activity is finishing or destroyed, the loop ends because
                            // nothing posts it again.
                            if ((context as Activity).isFinishing || (context as Activity).isDestroyed)
                                return

                            // The size is read on every run, so a changed list is picked up. With
                            // three slides the loop scrolls to 1, then to 2, then resets to 0.
                            // With one slide it scrolls to 0 every time.
                            if (count < parents.homeSliders.size - 1) {
                                rvSlider.scrollToPosition(++count)
                                handler.postDelayed(this, 2500)
                            } else {
                                count = 0
                                rvSlider.scrollToPosition(count)
                                handler.postDelayed(this, 2500)
                            }
                        }
                    }, 2500)
                    // This is set only in the non-empty branch, so an empty first bind leaves the
                    // setup for a later bind that has slides.
                    firstTime = true
                }
            } else {
                rvSlider.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the root categories in a two-column grid, and its title opens the paged category
     * screen.
     */
    inner class CategoryHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val rvCategory = itemView.findViewById<RecyclerView>(R.id.rv_category)
        private val categoryTitle = itemView.findViewById<TextView>(R.id.categoryTitle)

        fun setCategoryDetails(products: List<RootCategory>, titleString: String) {

            if (!products.isEmpty()) {
                rvCategory.visibility = View.VISIBLE
                // The title is GONE in both branches, but its text and click listener are still
                // set.
                categoryTitle.visibility = View.GONE
                categoryTitle.text = titleString
                val manager =
                    GridLayoutManager(context, 2)
                rvCategory.layoutManager = manager
                // Reads parents.rootCategories directly. onBindViewHolder passes the same list in
                // as products.
                rvCategory.adapter =
                    CategoreisAdapter(rvCategory.context, parents.rootCategories,brandId)
            } else {
                rvCategory.visibility = View.GONE
                categoryTitle.visibility = View.GONE

            }
            // The listener is attached whether or not the list is empty. It opens PagerActivity
            // with the categories title, id 0, position 0 and the brand id.
            categoryTitle.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent= Intent(context,PagerActivity::class.java)
                    intent.putExtra("Title",context.getString(R.string.Categories_st))
                    intent.putExtra("id",0)
                    intent.putExtra("position",0)
                    intent.putExtra("brandId",brandId)
                    context.startActivity(intent)
                }

            })

        }
    }

    /**
     * One holder type serves all five product rows. Its two set methods differ only in whether the
     * title is shown.
     */
    inner class ProductsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rvProducts = itemView.findViewById<RecyclerView>(R.id.rv_products)
        private val productsTitle = itemView.findViewById<TextView>(R.id.productsTitle)

        /**
         * Used for new arrivals, special offers, best sellers and special products. These rows
         * keep their title hidden.
         */
        fun setProductsDetails(products: List<ProductItems>, titleString: String) {
            if (!products.isEmpty()) {
                rvProducts.visibility = View.VISIBLE
                productsTitle.visibility = View.GONE
                productsTitle.text = titleString
                val manager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL, false
                    )
                rvProducts.layoutManager = manager
                val adpater = DealOfTheWeekAdpater(
                    rvProducts.context,
                    products,brandName,brandId
                )
                // Lets the inner adapter's refreshDB reach HomeAdapter.refreshDB, which passes it
                // on to the home listener.
                adpater.setListener(this@HomeAdapter)
                rvProducts.adapter =adpater
            } else {
                rvProducts.visibility = View.GONE
                productsTitle.visibility = View.GONE

            }
        }

        /**
         * Same as setProductsDetails, except that the title is shown when there are products.
         */
        fun setDealDetails(products: List<ProductItems>, titleString: String) {
            if (!products.isEmpty()) {
                rvProducts.visibility = View.VISIBLE
                productsTitle.visibility = View.VISIBLE
                productsTitle.text = titleString
                val manager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL, false
                    )
                rvProducts.layoutManager = manager
                val adpater = DealOfTheWeekAdpater(
                    rvProducts.context,
                    products,brandName,brandId
                )
                adpater.setListener(this@HomeAdapter)

                rvProducts.adapter = adpater

            } else {
                rvProducts.visibility = View.GONE
                productsTitle.visibility = View.GONE

            }
        }


    }
    /**
     * Shows the social title and one tappable entry for each contact link in the model.
     */
    inner class SocialHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val socialTitle=itemView.findViewById<TextView>(R.id.socialTitle)
        val socialMedia=itemView.findViewById<LinearLayout>(R.id.socialMedia)
        val facebookHome=itemView.findViewById<LinearLayout>(R.id.facebookHome)
        val instagramHome=itemView.findViewById<LinearLayout>(R.id.instagramHome)
        val callHome=itemView.findViewById<LinearLayout>(R.id.callHome)
        val websiteHome=itemView.findViewById<LinearLayout>(R.id.websiteHome)

        /**
         * onBindViewHolder passes parents as model, so model and parents are the same object
         * inside the click handlers.
         */
        fun setSocialDetails(model: HomeModel) {
            socialTitle.visibility=View.VISIBLE
            socialTitle.text=context.getString(R.string.SocialMedia_st)
       // Each entry is hidden when its value is null or empty.
       if (model.faceBookUrl.isNullOrEmpty()){
           facebookHome.visibility=View.GONE
       }
            if (model.instagramUrl.isNullOrEmpty()){
                instagramHome.visibility=View.GONE
            }
            if (model.mobileNumber.isNullOrEmpty())
                callHome.visibility=View.GONE
            if (model.webSiteUrl.isNullOrEmpty()){
                websiteHome.visibility=View.GONE
            }
            facebookHome.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Checking the value again at click time means a hidden or empty entry starts
                    // nothing.
                    if (!model.faceBookUrl.isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(parents.faceBookUrl)
                        context.startActivity(intent)
                    }
                }

            })
            instagramHome.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if (!model.instagramUrl.isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(parents.instagramUrl)
                        context.startActivity(intent)
                    }
                }

            })
            callHome.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if (!model.mobileNumber.isNullOrEmpty()) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call. For example, a mobileNumber of 123 becomes tel:123.
                        val callPhone = Intent(Intent.ACTION_DIAL)
                        callPhone.data = Uri.parse("tel:" + parents.mobileNumber)
                        context.startActivity(callPhone)

                    }
                }

            })
            websiteHome.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                  if (!model.webSiteUrl.isNullOrEmpty()){
                      // ACTION_VIEW hands the URI to whatever app handles it, usually a browser
                      // for a web address.
                      val intent=Intent(Intent.ACTION_VIEW)
                      intent.data= Uri.parse(parents.webSiteUrl)
                      context.startActivity(intent)
                  }
                }

            })

        }

    }

}
