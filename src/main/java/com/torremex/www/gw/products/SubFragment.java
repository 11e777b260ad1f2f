/*
 * Shows the sub-categories of one category id in a list, loading them page after page from the
 * server and appending each page to a list the adapter reads. onCreateView builds the list, resets
 * the paging state and starts the first load when the device is online. Each successful page
 * triggers the next until the server's total is reached. A tap opens another sub-category screen
 * or the items list, passing the tapped category's name and id.
 */
package com.torremex.www.gw.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.torremex.www.gw.R;
import com.torremex.www.gw.adapters.BrandsAdapter;
import com.torremex.www.gw.items.CategoriesItems;
import com.torremex.www.gw.ordering.ItemsListActivity;
import com.torremex.www.gw.ordering.SubCatigory;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;
import com.torremex.www.gw.utils.Dialogs;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * A category's sub-categories (every page); a tap opens the next level or the products list.
 */
public class SubFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView; it stays 0 if there are none.
     */
    private int id;
    /**
     * One-based number of the page the next request asks for.
     */
    private int pageNumber;
    private ProgressBar progressBar;
    /**
     * Backs the adapter directly, so adding here and calling notifyDataSetChanged is how new rows
     * appear.
     */
    private final ArrayList<CategoriesItems.Category> categories = new ArrayList<>();
    private ArrayAdapter<CategoriesItems.Category> adapter;

    public static SubFragment newInstance(int id) {
        SubFragment fragment = new SubFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub, container, false);
        if (getArguments() != null)
            id = getArguments().getInt("id");
        progressBar = view.findViewById(R.id.progressBar);
        ListView subListView = view.findViewById(R.id.subListView);
        // Rows look like the brand list's: image and name.
        adapter = new ArrayAdapter<CategoriesItems.Category>(requireActivity(), R.layout.brands_items, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.brands_items, parent, false);
                BrandsAdapter.bind(convertView, getItem(position).getName(), getItem(position).getImageUrl());
                return convertView;
            }
        };
        subListView.setAdapter(adapter);
        subListView.setOnItemClickListener((parent, v, position, rowId) -> {
            CategoriesItems.Category category = categories.get(position);
            // Categories that have children open the next level; the others open their products.
            Intent intent = new Intent(getActivity(), category.getHasSubCategory() ? SubCatigory.class : ItemsListActivity.class);
            intent.putExtra("Title", category.getName());
            intent.putExtra("id", category.getId());
            startActivity(intent);
        });
        // The fragment can outlive its view, so a recreated view starts from an empty list and
        // page 1 instead of appending the old pages again.
        categories.clear();
        pageNumber = 1;
        // Offline, the no-connection dialog is shown and closing it finishes the activity.
        if (Dialogs.isConnectedDialog(getActivity(), true))
            getSubCategories();
        return view;
    }

    private void getSubCategories() {
        progressBar.setVisibility(View.VISIBLE);
        // No loading dialog is passed; the inline progress bar is used instead and onAnswer hides
        // it.
        RetrofitClient.getClient().create(CommonAPI.class).getSubCategories(id, pageNumber).enqueue(new ServerAnswer<CategoriesItems>(getActivity(), null) {
            @Override
            protected boolean onAnswer() {
                // Returning false makes ServerAnswer skip the answer once the fragment is
                // detached.
                if (!isAdded())
                    return false;
                progressBar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onSucceeded(CategoriesItems page) {
                // An empty or missing page ends the chain of requests.
                if (page.getCategoryModel() != null && page.getCategoryModel().size() > 0) {
                    categories.addAll(page.getCategoryModel());
                    adapter.notifyDataSetChanged();
                    // The pages follow one another until the total is reached.
                    if (categories.size() < page.getTotalNumberofResult()) {
                        // With a total of 25 and pages of 10, sizes 10 and 20 ask for pages 2 and
                        // 3, and at size 25 loading stops.
                        pageNumber++;
                        getSubCategories();
                    }
                }
            }

            @Override
            public void onFailure(Call<CategoriesItems> call, Throwable t) {
                // Network failures show the no-connection dialog without finishing, after onAnswer
                // hides the progress; any other error gets ServerAnswer's toast.
                if (!(t instanceof IOException))
                    super.onFailure(call, t);
                else if (onAnswer())
                    Dialogs.notConnectedDialog(new WeakReference<>(getActivity()), false);
            }
        });
    }
}
