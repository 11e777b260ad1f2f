/*
 * Shows the merchant's brands in a list and opens a sub-category screen for the tapped brand. Once
 * the view exists, it asks the local database for a cached copy of the brands response. The
 * database answers through GetCache_db, which shows any cached data and then always requests fresh
 * data over Retrofit. GetResolver receives that reply, updates the shared items field and
 * refreshes the list through setBrandsAdapterList. It then writes the reply back to the cache
 * under the same URL key, so the next visit can show it at once.
 */
package com.torremex.www.gw.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.gw.R;
import com.torremex.www.gw.adapters.BrandsAdapter;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.items.BrandsItems;
import com.torremex.www.gw.items.Errors;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.ErrorUtils;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment implements DataBaseAble
{

	/**
	 * Set in onAttach, which runs before onViewCreated, so the helper, adapter and intents built
	 * later have it.
	 */
	private Activity activity;
	private ApiHelper apiHelper;
	private ListView listViewBrands;
	private BrandsAdapter brandsAdapter;
	/**
	 * One callback instance is reused for every brands request.
	 */
	private GetResolver getResolver = new GetResolver();
	private Intent myIntent;
	/**
	 * Latest brands reply, from cache or network; the click listener and the adapter both read it,
	 * so a tap's position indexes the same list the rows were drawn from.
	 */
	private BrandsItems items;
	private Type listType;
	private CommonAPI apiService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.home_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// isAdded keeps the setup from running on a fragment that is no longer attached to its
		// activity.
		if (isAdded()) {

			apiHelper = new ApiHelper(activity);
			apiService = RetrofitClient.getClient().create(CommonAPI.class);

			listViewBrands = (ListView) view.findViewById(R.id.listViewBrands);

			listViewBrands.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Taps are ignored until a non-empty brand list is loaded; the brand id goes
					// out as both "id" and "brandId", and the name as both "Title" and
					// "brandName".
					if (items != null && items.getBrandModel() != null && items.getBrandModel().size() > 0) {

						myIntent = new Intent(activity, SubCatigory.class);
						myIntent.putExtra("Title", items.getBrandModel().get(position).getName());
						myIntent.putExtra("id", items.getBrandModel().get(position).getId());
						myIntent.putExtra("brandId", items.getBrandModel().get(position).getId());
						myIntent.putExtra("brandName", items.getBrandModel().get(position).getName());
						myIntent.putExtra("isSubHome", true);
						startActivity(myIntent);

					}

				}
			});

			// This key must match the one used by SetCache in GetResolver, or cached replies are
			// never found; task id 0 comes back in GetCache_db.
			GlobalConstants.db.GetCache(RetrofitClient.BASE_URL + "Brand/GetMerchantBrands?merchantId=" + 1 + "&pageNumber=1", 0, Home.this, apiHelper.App, apiHelper.Cache);

		}

	}

	/**
	 * Requests page 1 of brands for merchant "1"; the reply arrives asynchronously in GetResolver.
	 */
	private void getBrands()
	{
		Call<BrandsItems> call = apiService.getBrands("1", 1);

		call.enqueue(getResolver);
	}

	private class GetResolver implements Callback<BrandsItems>
	{
		@Override
		public void onResponse(Call<BrandsItems> call, Response<BrandsItems> response)
		{
			if (response.body() != null) {
				items = response.body();
				// Only a succeeded reply is shown and cached; a failed one reads errors.get(0),
				// which needs at least one error entry.
				if (items.getIsSucceeded()) {
					// A succeeded but empty list leaves the current rows on screen, yet it is
					// still written to the cache.
					if (items.getBrandModel() != null && items.getBrandModel().size() > 0) {
						setBrandsAdapterList();
					}

					Gson gsonToString = new Gson();
					String json = gsonToString.toJson(response.body());
					GlobalConstants.db.SetCache(RetrofitClient.BASE_URL + "Brand/GetMerchantBrands?merchantId=" + 1 + "&pageNumber=1", json, 0, null, apiHelper.App, apiHelper.Cache);

				}
				else {
					ErrorUtils.showErrorDialog(new WeakReference<>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
				}
			}
			else {
				// Retrofit gives a null body for a non-success status, so ErrorUtils reads the
				// error response instead.
				ErrorUtils.parseError(response, new WeakReference<>(activity));
			}
		}

		@Override
		public void onFailure(Call<BrandsItems> call, Throwable t)
		{
			// On a network or conversion failure only a toast appears, and whatever the cache put
			// on screen stays.
			UtilityHelper.showToast(activity, activity.getResources().getString(R.string.SomeWrong_st));
		}
	}


	@Override
	public void GetCache_db(String URL, String Data, int TaskID)
	{
		// Null Data means nothing is cached yet; in both cases the network request follows, so
		// cached rows appear first and may then be replaced.
		if (Data != null) {
			listType = new TypeToken<BrandsItems>()
			{
			}.getType();
			items = GlobalConstants.gson.fromJson(Data, listType);
			setBrandsAdapterList();
		}
		getBrands();
	}

	/**
	 * The adapter is built once. Later calls hand it the new list instead of resetting the
	 * ListView, which gets the adapter again only when its view was made again.
	 */
	private void setBrandsAdapterList()
	{
		if (brandsAdapter == null) {
			brandsAdapter = new BrandsAdapter(activity, R.layout.brands_items, items.getBrandModel());
			listViewBrands.setAdapter(brandsAdapter);
		}
		else {
			brandsAdapter.restart(items.getBrandModel());
			// A view made again (back stack or pager) has no adapter yet.
			if (listViewBrands.getAdapter() != brandsAdapter)
				listViewBrands.setAdapter(brandsAdapter);
		}
	}

	/**
	 * The remaining DataBaseAble callbacks have no work in this fragment.
	 */
	@Override
	public void SetCache_db(String URL, int TaskID)
	{

	}

	@Override
	public void SetApp_db(String Key, int taskID)
	{

	}

	@Override
	public void GetApp_db(String Key, String Data, int taskID)
	{

	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			this.activity =(Activity) context;
		}
	}
}
