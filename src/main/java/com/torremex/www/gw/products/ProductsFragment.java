/*
 * Loads one category's products page by page from getCategoryProducts and shows them in a
 * two-column grid. The first answer becomes the running ProductsItems that the adapter shows, and
 * later pages are appended to its list. The scroll listener asks for the next page while isLoading
 * is false and fewer products are loaded than the total. A tap hands the loaded products to
 * AddToBasketPager, and a quick add from the adapter reaches the host through refreshDB when the
 * host implements OnFragmentInteractionListener.
 */
package com.torremex.www.gw.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.gw.R;
import com.torremex.www.gw.adapters.AddMoreAdapter;
import com.torremex.www.gw.addToBasket.AddToBasketPager;
import com.torremex.www.gw.home.adapters.OnAddToDB;
import com.torremex.www.gw.items.ProductItems;
import com.torremex.www.gw.items.ProductsItems;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.ItemClickSupport;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * A category's products in two columns, a page more each time the list is scrolled near its end.
 */
public class ProductsFragment extends Fragment implements OnAddToDB {
    /**
     * The category id, read from the arguments in onCreateView; it picks the products and also
     * goes to the pager.
     */
    private int id;
    private String title;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private GridLayoutManager layoutManager;
    /**
     * Null until the first page arrives; after that it holds every product loaded so far, and its
     * total is what the scroll check compares against.
     */
    private ProductsItems items;
    private AddMoreAdapter adapter;
    /**
     * Number of the page last requested; onFailure lowers it again after a failed later page.
     */
    private int pageNumber = 1;
    /**
     * Set before each request and cleared in onAnswer, so scrolling starts no second request while
     * one is pending.
     */
    private boolean isLoading;
    /**
     * Null when the host activity doesn't implement the interface, and refreshDB then does
     * nothing.
     */
    private OnFragmentInteractionListener listener;

    /**
     * The host recounts its basket badge and footer after a quick add.
     */
    public interface OnFragmentInteractionListener {
        void onClickQuantity();
    }

    /**
     * The id and title travel in the arguments, so they are still there when the system re-creates
     * the fragment.
     */
    public static ProductsFragment newInstance(int id, String title) {
        ProductsFragment fragment = new ProductsFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
            listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        // Without arguments the id stays 0 and the title null, and the request is still sent for
        // id 0.
        if (getArguments() != null) {
            id = getArguments().getInt("id");
            title = getArguments().getString("title");
        }
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // As in search: the next page once the last row shown is within two of the end.
                if (!isLoading && items != null && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + 2
                        && items.getTotalNumberofResult() > items.getProductItems().size()) {
                    // E.g. with 20 of 45 products loaded and position 18 the last one shown, 20 <=
                    // 20 and 45 > 20 both hold, so page 2 is requested.
                    pageNumber++;
                    getProducts();
                }
            }
        });
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recycler, position, v) -> {
            // The pager gets every product loaded so far and opens at the one tapped.
            Intent intent = new Intent(getActivity(), AddToBasketPager.class);
            // The whole ProductsItems is serialized into an extra, so this extra grows with every
            // page loaded.
            intent.putExtra("itemsObject", GlobalConstants.gson.toJson(items));
            intent.putExtra("position", position);
            intent.putExtra("CategoryName", title);
            // The category id goes as a string here, unlike the int used for the request.
            intent.putExtra("categoryId", "" + id);
            startActivity(intent);
        });
        // Reset each time the view is created, so a new view starts again from page 1 with a new
        // adapter.
        items = null;
        pageNumber = 1;
        getProducts();
        return view;
    }

    /**
     * Requests page pageNumber of the category; it returns before setting isLoading or showing the
     * spinner when isConnectedDialog reports no connection.
     */
    private void getProducts() {
        if (!Dialogs.isConnectedDialog(getActivity(), false))
            return;
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // A new CommonAPI is made for each request, and no loading dialog is passed; the progress
        // bar shows the wait instead.
        RetrofitClient.getClient().create(CommonAPI.class).getCategoryProducts(id, pageNumber).enqueue(new ServerAnswer<ProductsItems>(getActivity(), null) {
            @Override
            protected boolean onAnswer() {
                isLoading = false;
                if (!isAdded())
                    return false;
                progressBar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onSucceeded(ProductsItems page) {
                // There are three cases: the first answer becomes the running list (with a null
                // list replaced by an empty one), a later non-empty page is appended, and a later
                // empty page sets the total to the loaded count. E.g. a total of 45 with 40 loaded
                // and an empty page becomes 40, so the scroll check stops asking.
                if (items == null) {
                    items = page;
                    if (items.getProductItems() == null)
                        items.setProductItems(new ArrayList<>());
                    // The quick add stores the brand that the products carry (none without products).
                    ProductItems first = items.getProductItems().isEmpty() ? new ProductItems() : items.getProductItems().get(0);
                    // The adapter and its listener are created only once, on the first page.
                    adapter = new AddMoreAdapter(requireActivity(), items.getProductItems(), first.getBrandName() == null ? "" : first.getBrandName(), first.getBrandId());
                    adapter.setListener(ProductsFragment.this);
                    recyclerView.setAdapter(adapter);
                } else if (page.getProductItems() != null && page.getProductItems().size() > 0) {
                    // Later products join the running list, and the adapter is then told to redraw
                    // everything.
                    items.getProductItems().addAll(page.getProductItems());
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page ends the paging.
                    items.setTotalNumberofResult(items.getProductItems().size());
                }
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
                // The same page is asked for again on the next scroll.
                if (items != null)
                    pageNumber--;
                // Errors other than IOException go to ServerAnswer's own handling; an IOException
                // calls onAnswer here, which clears isLoading and hides the spinner, and shows the
                // not-connected dialog only while the fragment is still added.
                if (!(t instanceof IOException))
                    super.onFailure(call, t);
                else if (onAnswer())
                    Dialogs.notConnectedDialog(new WeakReference<>(getActivity()), false);
            }
        });
    }

    /**
     * A quick add wrote the basket: the host recounts.
     */
    @Override
    public void refreshDB() {
        if (listener != null)
            listener.onClickQuantity();
    }
}
