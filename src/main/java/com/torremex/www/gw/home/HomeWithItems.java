/*
 * A fragment that shows one brand's home screen. It reads the brand name and id from its
 * arguments, checks the connection, requests the brand's home data through Retrofit and, on
 * success, gives the model to a HomeAdapter in a vertical list. The ServerAnswer overrides hide
 * the progress bar and check that the fragment is still added before any view is touched. The
 * fragment listens to the adapter for basket additions and asks a SubCatigory host to recount its
 * basket badge.
 */
package com.torremex.www.gw.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.gw.R;
import com.torremex.www.gw.home.adapters.HomeAdapter;
import com.torremex.www.gw.home.models.HomeModel;
import com.torremex.www.gw.ordering.SubCatigory;
import com.torremex.www.gw.restful.HomeAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;
import com.torremex.www.gw.utils.Dialogs;

import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;

/**
 * A brand's home: slider, categories, product rows and social links, from the brand's home data.
 */
public class HomeWithItems extends Fragment implements HomeAdapter.OnAddToDBHome {
    private String brandName;
    private int brandId;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * The values go into the arguments Bundle, so they survive the system recreating the fragment,
     * and onCreateView reads them back.
     */
    public static HomeWithItems newInstance(String brandName, int brandId) {
        HomeWithItems fragment = new HomeWithItems();
        Bundle args = new Bundle();
        args.putString("brandName", brandName);
        args.putInt("brandId", brandId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        // Without arguments, brandName stays null and brandId stays 0. The null name becomes ""
        // when the adapter is built.
        if (getArguments() != null) {
            brandName = getArguments().getString("brandName");
            brandId = getArguments().getInt("brandId");
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progressBar);
        // The request is made on every view creation, so returning from the back stack fetches the
        // home data again.
        getHomeData();
        return view;
    }

    private void getHomeData() {
        // When there is no connection the method stops before the progress bar is shown, and no
        // request is made.
        if (!Dialogs.isConnectedDialog(getActivity(), true))
            return;
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getClient().create(HomeAPI.class).getBrandHomeData(brandId).enqueue(new ServerAnswer<HomeModel>(getActivity(), null) {
            @Override
            protected boolean onAnswer() {
                // Returns false once the fragment is detached, before any view is touched.
                // onFailure below uses the result to decide whether to show its dialog.
                if (!isAdded())
                    return false;
                progressBar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onSucceeded(HomeModel model) {
                // The product rows' quick add needs an Activity context for its dialogs.
                HomeAdapter adapter = new HomeAdapter(requireActivity(), model, brandName == null ? "" : brandName, brandId);
                // Registered before the adapter is attached, so a quick add made in any row
                // reaches refreshDbHome.
                adapter.setListener(HomeWithItems.this);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<HomeModel> call, Throwable t) {
                // Failures other than IOException go to ServerAnswer's own handling. Network
                // IOExceptions show the not-connected dialog only while the fragment is still
                // added, after the progress bar is hidden.
                if (!(t instanceof IOException))
                    super.onFailure(call, t);
                else if (onAnswer())
                    Dialogs.notConnectedDialog(new WeakReference<>(getActivity()), false);
            }
        });
    }

    /**
     * A product row added to the basket: the host's badge is recounted.
     */
    @Override
    public void refreshDbHome() {
        // Under any other host this does nothing.
        if (getActivity() instanceof SubCatigory)
            ((SubCatigory) getActivity()).setBasketNumber();
    }
}
