/*
 * Hosts ProductsFragment for one category, taken from the intent's "Title" and "id" extras, and
 * shows the basket state in a toolbar badge and a footer. The basket is read from the local app
 * store under the "Basket" key each time the screen resumes. It is read again each time the
 * fragment reports a quantity change through onClickQuantity. The basket icon and the footer
 * button both open CheckOutOrder only when a session token exists; otherwise they show a sign-up
 * dialog.
 */
package com.torremex.www.gw.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.items.Basket;
import com.torremex.www.gw.products.ProductsFragment;
import com.torremex.www.gw.utils.BadgeView;
import com.torremex.www.gw.utils.Bungee;
import com.torremex.www.gw.utils.CustomExceptionHandler;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsListActivity extends BaseActivity implements ProductsFragment.OnFragmentInteractionListener
{
	private ImageView basket;
	private String Title;
	private BadgeView badgeView;
	/**
	 * Sum of item quantities, not the count of distinct items; it is rebuilt from zero on each
	 * basket read.
	 */
	private int numberBadge = 0;
	private int id;
	private TextView priceFooter, quantityFooter;
	private RelativeLayout viewCartButton;
	private ApiHelper apiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		apiHelper = new ApiHelper(this);
		// Intent data is read before initUI because the toolbar title uses Title; with no extras,
		// id stays 0 and Title stays null.
		getIntentData();
		UtilityHelper.getTokens(this);
		initUI();

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation; commitNow attaches it synchronously.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, ProductsFragment.newInstance(id, Title))
					.commitNow();
		}

	}

	private void initUI()
	{
		// Sets the default handler for uncaught exceptions on all threads that have no handler of
		// their own, not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ItemsListActivity.class, "ItemsListActivity"));
		setContentView(R.layout.activity_items_list);
		// Views are looked up after setContentView, since they live in this layout.
		initControls();
		initDrawableMenu();
		materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
		initToolBar(getResources(), 0, Title);

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ItemsListActivity.this.finish();
			}
		});

		basket.setVisibility(View.VISIBLE);
		basket.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (GlobalConstants.SessionToken == null) {
					Dialogs.signUpDialog(new WeakReference<>(ItemsListActivity.this));
				}
				else {
					Intent intent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
					startActivity(intent);
				}
			}
		});

		viewCartButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Like the basket icon, checkout needs a session token.
				if (GlobalConstants.SessionToken == null) {
					Dialogs.signUpDialog(new WeakReference<>(ItemsListActivity.this));
					return;
				}
				Intent intent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
				startActivity(intent);
			}
		});

	}

	private void initControls()
	{
		toolbar = findViewById(R.id.toolbar);
		basket = findViewById(R.id.basket);
		viewCartButton = findViewById(R.id.viewCartButton);
		priceFooter = findViewById(R.id.priceFooter);
		quantityFooter = findViewById(R.id.quantityFooter);
	}

	private void getIntentData()
	{
		Intent intent = getIntent();
		if (intent.getExtras() != null) {

			Title = intent.getExtras().getString("Title");
			id = intent.getExtras().getInt("id");

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the badge and footer each time the screen returns, for example after checkout
		// has changed the basket.
		setBasketNumber();
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context so ViewPump can intercept view inflation for this activity.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	private void setBasketNumber()
	{
		GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble()
		{
			@Override
			public void GetCache_db(String URL, String Data, int TaskID)
			{
			}

			@Override
			public void GetApp_db(String Key, String Data, int TaskID)
			{
				if (Data != null) {
					switch (TaskID)
					{
						case 0:
							JSONArray jsonArray = null;
							try
							{
								// The raw JSON is first checked for a non-empty BasketItems array;
								// a missing key or bad JSON throws JSONException, which is
								// swallowed and leaves the views as they were.
								JSONObject jsonObject = new JSONObject(Data);
								jsonArray = jsonObject.getJSONArray("BasketItems");
								if (jsonArray.length() > 0) {
									// Any earlier badge is hidden here because a fresh BadgeView
									// is attached to the basket icon on every read.
									numberBadge = 0;
									if (badgeView != null) {
										badgeView.hide(false);
										badgeView.setVisibility(View.GONE);
										viewCartButton.setVisibility(View.GONE);
									}

									if (jsonArray.length() > 0) {
										Type listType = new TypeToken<Basket>()
										{
										}.getType();
										Basket storedBasket = GlobalConstants.gson.fromJson("" + Data, listType);
										if (storedBasket.getBasketItems() != null && storedBasket.getBasketItems().size() > 0) {
											double totalBasket = 0;
											for (int i = 0; i < storedBasket.getBasketItems().size(); i++) {
												numberBadge = numberBadge + storedBasket.getBasketItems().get(i).getItemQuantity();
												// Each line adds its offer total when that is above
												// 0, else its normal total. Example: quantities 2
												// and 1, offer totals 0 and 4, totals 10.5 and 6,
												// give a badge of 3 and a total of 10.5 + 4 = 14.5.
												totalBasket += storedBasket.getBasketItems().get(i).getItemTotalOfferPrice() > 0 ? storedBasket.getBasketItems().get(i).getItemTotalOfferPrice() : storedBasket.getBasketItems().get(i).getItemTotalPrice();
											}
											double roundTotal = UtilityHelper.round(totalBasket, 2);
											// The first item's price unit labels the whole total,
											// rounded to 2 decimals.
											priceFooter.setText(String.format("%s %s", storedBasket.getBasketItems().get(0).getItemPriceUnit(), roundTotal));
										}
										badgeView = new BadgeView(getApplicationContext(), basket);
										badgeView.setText(String.valueOf(numberBadge));
										quantityFooter.setText(String.valueOf(numberBadge));
										badgeView.show(true);
										badgeView.setVisibility(View.VISIBLE);
										viewCartButton.setVisibility(View.VISIBLE);
									}

								}
								else {
									// An empty basket hides the badge and the footer button, but
									// only if a badge was created earlier.
									numberBadge = 0;
									if (badgeView != null) {
										badgeView.hide(false);
										badgeView.setVisibility(View.GONE);
										viewCartButton.setVisibility(View.GONE);
									}

								}

							}
							catch (JSONException ignore)
							{
							}
							break;
					}

				}
				else {
					// No stored basket is handled like an empty one.
					if (badgeView != null) {
						badgeView.hide(false);
						badgeView.setVisibility(View.GONE);
						viewCartButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void SetCache_db(String key, int taskId)
			{

			}

			@Override
			public void SetApp_db(String Key, int taskId)
			{

			}
		}, apiHelper.App, apiHelper.Cache);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The slide animation runs after the default back handling has finished the activity.
		Bungee.slideLeft(this);
	}

	@Override
	public void onClickQuantity()
	{
		// ProductsFragment calls this when a quantity changes, so the badge and footer follow
		// edits without leaving the screen.
		setBasketNumber();
	}
}
