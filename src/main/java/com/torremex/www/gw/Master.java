/*
 * Runs the app's main screen: a two-tab pager of home and branches pages under a toolbar with
 * drawer, notification and basket icons, a check-in button that fans out into check-in, points and
 * rewards shortcuts, and an auto-scrolling slider. onCreate sets the locale, tokens and views,
 * then routes any push-message extras through gcmIntentHandler, while onResume refreshes the
 * unread-notification badge, ordering hours and basket badge. Check-in runs from a tap, through
 * the location permission and GPSTracker, to getClosestBranches, whose reply GetLocationResolver
 * turns into a direct check-in, a branch list or a nearest-branch dialog, ending in
 * SendBranchToServer. State shared across these steps lives in fields such as branchesLocation,
 * adapterAllUsed, mExpanded and the rating dialog views, and in static GlobalConstants and the
 * static master reference.
 */
package com.torremex.www.gw;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.gw.adapters.CheckInAdapter;
import com.torremex.www.gw.adapters.CheckInAllBranchesAdapter;
import com.torremex.www.gw.branches.BranchDetails;
import com.torremex.www.gw.branches.Branches;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.home.CirclePagerIndicatorDecoration;
import com.torremex.www.gw.home.ScrollingLinearLayoutManager;
import com.torremex.www.gw.home.adapters.SliderAdapterHome;
import com.torremex.www.gw.items.Basket;
import com.torremex.www.gw.items.BranchesLocation;
import com.torremex.www.gw.items.DataResponse;
import com.torremex.www.gw.items.DefaultResponse;
import com.torremex.www.gw.items.SliderItems;
import com.torremex.www.gw.items.UnreadNotificationModel;
import com.torremex.www.gw.ordering.CheckOutOrder;
import com.torremex.www.gw.ordering.Home;
import com.torremex.www.gw.ordering.OrderDetails;
import com.torremex.www.gw.ordering.OrderHistory;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.GetProductFullDetails;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.BadgeView;
import com.torremex.www.gw.utils.Bungee;
import com.torremex.www.gw.utils.Connectivity;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.DrawerInit;
import com.torremex.www.gw.utils.GPSTracker;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UiConstants;
import com.torremex.www.gw.utils.UtilityHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements DataBaseAble so that the stored open count requested in onCreate under the key
 * openAppCount comes back to GetApp_db below; the cache and set callbacks are left empty here.
 */
public class Master extends AppCompatActivity implements DataBaseAble {
    /**
     * Static handle to the live instance. It is set in onCreate and onResume and cleared in
     * onPause, onDestroy and back, so it is null whenever this screen is paused or gone.
     */
    public static Master master;
    public ViewPager viewPager;
    public TabLayout viewPagerTab;
    /**
     * Size of the area the check-in shortcuts fan out over, in pixels, filled by
     * calculateAnimationProportions before each expand or collapse.
     */
    protected int sHeight;
    protected int sWidth;
    /**
     * Distances each shortcut moves on expand, derived from sHeight and sWidth; collapse moves the
     * shortcuts back by the same amounts.
     */
    protected float TRANSLATION_Y;
    protected float TRANSLATION_X;
    /**
     * Tension passed to both the overshoot interpolator used on expand and the anticipate
     * interpolator used on collapse.
     */
    final float INTERPOLATOR_WEIGHT = 3f;
    private int numberNotification = 0;
    /**
     * Time of the last accepted tap, taken from SystemClock.elapsedRealtime so wall-clock changes
     * do not affect it; it is shared by all the check-in menu listeners, so one debounce window
     * covers them together.
     */
    private long mLastClickTime = 0;
    /**
     * Debounce window in milliseconds. A tap within 500 ms of the last accepted one is dropped,
     * which keeps a second tap from starting the opposite animation while the 400 ms one is still
     * running.
     */
    private int ClickTime = 500;
    private Drawer drawer;
    private String gcmId = "";
    private ImageView imgNotifications, basket;
    private BadgeView badgeView, badgeViewNotification;
    private int numberBadge = 0;
    private RelativeLayout OverLayRelative;
    private boolean mExpanded;
    private LinearLayout checkInLayout, pointsLayout, rewardsLayout, branchesLayout;
    private ImageView checkInColored;
    /**
     * Permission set asked for with request code 17 before a check-in; onRequestPermissionsResult
     * matches on that code.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    private MaterialDialog loading;
    private ListView listViewBranches;
    private CheckInAdapter adapter;
    private CheckInAllBranchesAdapter adapterAll;
    /**
     * Tells SendBranchToServer which list a tapped row index belongs to: true after
     * setAllBranchesAdapterList, false after setAdapterList or a single in-range match.
     */
    private boolean adapterAllUsed = false;
    private ApiHelper apiHelper;
    private BranchesLocation branchesLocation;
    private CommonAPI apiService;
    /**
     * One shared callback for every getClosestBranches call; it reads and writes the activity's
     * branch fields.
     */
    private GetLocationResolver getLocationResolver = new GetLocationResolver();
    private Handler handler = new Handler();
    /**
     * Timeout action. It dismisses the loading dialog with an error toast if one exists and
     * otherwise closes the screen; GetLocationResolver removes it from handler as soon as a reply
     * or failure arrives.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(Master.this, "Something went wrong please try again later");
            } else
                finish();
        }
    };
    private String gcmBody;
    private TextView rateUsDesc;
    private LinearLayout RateUsContainer;
    private EditText FeedBackEdit;
    /**
     * Branch being rated, kept from showRateUsDialog until setRateUsEntity builds the request
     * body.
     */
    private String BranchId;
    private RatingBar ratingBar;
    private AnticipateInterpolator anticipation;
    private OvershootInterpolator overshoot;
    private static final int ANIMATION_DURATION = 400;
    /**
     * Fractions of the area size: shortcuts rise by a quarter of the height and the side ones
     * shift by 17% of the width, so a 1080 x 1920 area gives 480 px up and about 183.6 px
     * sideways.
     */
    private static final float DEFAULT_BUTTON_DISTANCE_Y = 0.25f;
    private static final float DEFAULT_BUTTON_DISTANCE_X = 0.17f;
    private RecyclerView rvSlider;
    /**
     * Index of the slider item shown by the auto-scroll loop in getSlider; it starts at 0 and
     * wraps back to 0 after the last item.
     */
    int count = 0;

    /**
     * Builds the screen in a fixed order: language before setContentView, views before anything
     * that touches them, and apiHelper before the stored-value lookups that pass its App and Cache
     * handles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared API client for most requests made from this screen.
        apiService =
                RetrofitClient.getClient().create(CommonAPI.class);
        // Applied before initUI so that the layout inflated by setContentView already uses the
        // chosen locale.
        setAppLanguage();
        UtilityHelper.getTokens(this);

        // With no access token in memory a new one is requested from the session token; the reply
        // arrives asynchronously and onCreate does not wait for it.
        if (GlobalConstants.AccessToken == null) {
            getAccessToken();
        }

        // Must run before the slider branch, initViewPager and SetUIEvents, which all use the
        // views it looks up.
        initUI();

        // The slider is only fetched when online; offline it is hidden at once rather than left
        // empty.
        if (Connectivity.isConnected(this)) {
            getSlider();
        } else
            rvSlider.setVisibility(View.GONE);

        initViewPager();

        Intent intent = getIntent();
        // Opens whatever a push message asked for; this can start another activity on top while
        // this screen is still being built.
        gcmIntentHandler(intent);

        // Created before any GetApp or SetApp call, since those pass its App and Cache handles;
        // setBasketNumber in onResume depends on this as well.
        apiHelper = new ApiHelper(this);
        SetUIEvents();

        // The stored count is read only when the launch intent carries openAppCount; the reply
        // lands in GetApp_db, which may show the rate-app dialog.
        if (intent.hasExtra("openAppCount"))
            GlobalConstants.db.GetApp("openAppCount", 0, this, apiHelper.App, apiHelper.Cache);


        // The push player id is registered with the server only while none is stored in
        // preferences, so once saved, later launches skip this.
        String playerId = UtilityHelper.getPref("playerId", this);
        if (playerId == null)
            getNotificationToken();

        // Set here as well as in onResume so the handle is already available before the screen
        // reaches the resumed state.
        master = this;

        // After a checkout the launch intent carries CheckOutOrder, and the order history is
        // brought forward over this screen, reusing an existing instance in the task if there is
        // one.
        if (intent.hasExtra("CheckOutOrder")) {
            Intent intent1 = new Intent(this, OrderHistory.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent1);
        }

        showToastIfDevelopment();
    }

    /**
     * Asks for a new access token with the session token, through a separate Retrofit instance
     * built on the same base URL with a Gson converter; a failure is dropped silently and leaves
     * AccessToken null.
     */
    private void getAccessToken() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitClient.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(CommonAPI.class).getNewAccessToken(GlobalConstants.SessionToken).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Stored with the bearer prefix, so an answer of abc becomes bearer abc both
                    // in GlobalConstants and in preferences.
                    GlobalConstants.AccessToken = "bearer " + response.body().getData();
                    UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, Master.this);
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Obtains the OneSignal player id and registers it. If notification permission is off, or the
     * id is not yet assigned, an observer waits for the first subscription change that carries an
     * id; otherwise the id is saved and sent at once.
     */
    private void getNotificationToken() {
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        if (!status.getPermissionStatus().getEnabled())
            OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                    String playerId1 = stateChanges.getTo().getUserId();
                    if (playerId1 != null) {
                        UtilityHelper.putPref("playerId", playerId1, Master.this);
                        updateNotificationToken(playerId1);
                        // Removes itself after the first non-null id, so the id is saved and sent
                        // only once per observer.
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        else {
            String playerId = status.getSubscriptionStatus().getUserId();
            if (playerId != null) {
                UtilityHelper.putPref("playerId", playerId, this);
                updateNotificationToken(playerId);
            } else
                OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                    @Override
                    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                        String playerId1 = stateChanges.getTo().getUserId();
                        if (playerId1 != null) {
                            UtilityHelper.putPref("playerId", playerId1, Master.this);
                            updateNotificationToken(playerId1);
                            OneSignal.removeSubscriptionObserver(this);
                        }
                    }
                });
        }
    }

    /**
     * Sends the player id to the server; both success and failure are ignored, and once the id is
     * in preferences onCreate no longer calls getNotificationToken.
     */
    private void updateNotificationToken(String playerId) {
        apiService.putUpdateNotiToken(playerId).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Wires every tap on the main screen. The check-in button, the overlay and the three shortcuts
     * share one pattern: a guest gets the sign-up dialog, a tap inside the debounce window is
     * dropped, proportions are recomputed and the menu toggles; the shortcuts then run their own
     * action 800 ms later, once the 400 ms animation is over.
     */
    private void SetUIEvents() {
        checkInColored.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests without a session token get the sign-up prompt and nothing else; the menu
                // is never opened for them.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Context>(Master.this));
                    return;
                }

                // Debounce with ClickTime 500: a tap 200 ms after one accepted at 1000 ms (at 1200
                // ms) is ignored, while one at 1600 ms goes through and becomes the new reference.
                if (SystemClock.elapsedRealtime() - mLastClickTime < ClickTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Recomputed on every tap so each animation uses the current layout size;
                // mExpanded picks the direction and is flipped only after the animation ends.
                calculateAnimationProportions();
                if (mExpanded) {
                    animateCollapse();
                } else {
                    animateExpand();
                }
            }
        });

        // Tapping the overlay toggles the menu like the main button; the overlay is only made
        // visible by animateExpand, so this normally collapses it.
        OverLayRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Context>(Master.this));
                    return;
                }

                if (SystemClock.elapsedRealtime() - mLastClickTime < ClickTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                calculateAnimationProportions();
                if (mExpanded) {
                    animateCollapse();
                } else {
                    animateExpand();
                }
            }
        });

        checkInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Context>(Master.this));
                    return;
                }

                if (SystemClock.elapsedRealtime() - mLastClickTime < ClickTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                calculateAnimationProportions();
                if (mExpanded) {
                    animateCollapse();
                } else {
                    animateExpand();
                }

                // The delay lets the menu animation finish before the permission prompt or
                // location lookup starts; request code 17 is answered in
                // onRequestPermissionsResult.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runtime permissions exist from API 23 on; below that the install-time
                        // grant applies and the location is read directly.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(permissions, 17);
                            } else {
                                getCurrentLocation();
                            }
                        } else {
                            getCurrentLocation();
                        }
                    }
                }, 800);
            }
        });

        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Context>(Master.this));
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < ClickTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                calculateAnimationProportions();
                if (mExpanded) {
                    animateCollapse();
                } else {
                    animateExpand();
                }

                // Opens points after the animation delay; REORDER_TO_FRONT brings an existing
                // points screen forward instead of stacking a new one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Master.this, MyPoints.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }, 800);
            }
        });

        // Same flow for rewards, opening the rewards list once the menu animation has had time to
        // finish.
        rewardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Context>(Master.this));
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < ClickTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                calculateAnimationProportions();
                if (mExpanded) {
                    animateCollapse();
                } else {
                    animateExpand();
                }


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Master.this, RewardsListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }, 800);
            }
        });

        // A row tap checks in at that branch; the row index is resolved against whichever list
        // adapterAllUsed says is showing.
        listViewBranches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Disabled so further taps are ignored until SendBranchToServer's reply or failure
                // enables the list again.
                listViewBranches.setEnabled(false);
                SendBranchToServer(i);
            }
        });

        // A tap on branchesLayout hides it through hideList without checking in.
        branchesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideList();
            }
        });

        imgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Context>(Master.this));
                    return;
                }

                // Opening notifications clears the badge locally at once; the next onResume fetch
                // sets it again from the server's count.
                numberNotification = 0;
                if (badgeViewNotification != null) {
                    badgeViewNotification.hide(false);
                    badgeViewNotification.setVisibility(View.GONE);
                }

                Intent intent = new Intent(Master.this, Notifications.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // The icon is only visible while setBasketNumber has counted items, and opens checkout for
        // signed-in users.
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Context>(Master.this));
                    return;
                }
                Intent GoToCheckOut = new Intent(Master.this, CheckOutOrder.class);
                startActivity(GoToCheckOut);
            }
        });

    }

    /**
     * Sets up the two-page pager with custom tab views, tinting the selected tab's icon and label
     * with the accent colour and unselected ones white.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages this keeps both alive while switching between tabs.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        viewPagerTab = (TabLayout) findViewById(R.id.tabs);


        // Inflated without a parent because TabLayout attaches them through setCustomView below.
        View viewHome = getLayoutInflater().inflate(R.layout.home_tab, null);
        View viewBranches = getLayoutInflater().inflate(R.layout.branches_home_tab, null);


        // setupWithViewPager builds the tabs from the adapter, so the custom views can only be set
        // after it, and getTabAt(0) and getTabAt(1) rely on the adapter already holding both
        // pages.
        viewPagerTab.setupWithViewPager(viewPager);
        viewPagerTab.getTabAt(0).setCustomView(viewHome);
        viewPagerTab.getTabAt(1).setCustomView(viewBranches);


        // The superclass handler switches the pager to the chosen tab; these overrides only
        // recolour the tab's custom view, which must contain the icon and tab ids.
        viewPagerTab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // The tint is applied to the icon's background drawable with SRC_IN, so only the
                // drawable's shape takes the colour.
                int colorAccent = ContextCompat.getColor(Master.this, R.color.colorAccent);

                ImageView imageView = tab.getCustomView().findViewById(R.id.icon);
                TextView textView = tab.getCustomView().findViewById(R.id.tab);

                imageView.getBackground().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
                textView.setTextColor(UiConstants.Colors.colorAccent);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                int colorAccent = ContextCompat.getColor(Master.this, R.color.white);

                ImageView imageView = tab.getCustomView().findViewById(R.id.icon);
                TextView textView = tab.getCustomView().findViewById(R.id.tab);

                imageView.getBackground().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
                textView.setTextColor(UiConstants.Colors.colorWhite);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Home is page 0 and Branches page 1; back() relies on page 0 being home when it returns there
     * before leaving.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Home(), "Home");
        adapter.addFragment(new Branches(), "Branches");
        viewPager.setAdapter(adapter);
    }

    /**
     * Inflates the layout, looks up the views the rest of the class uses, installs the toolbar
     * with an empty title and builds the navigation drawer.
     */
    private void initUI() {
        setContentView(R.layout.activity_master);
        // Handle Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        imgNotifications = (ImageView) findViewById(R.id.notification);
        basket = (ImageView) findViewById(R.id.basket);

        OverLayRelative = (RelativeLayout) findViewById(R.id.OverLayRelative);
        checkInColored = (ImageView) findViewById(R.id.checkInColored);
        checkInLayout = (LinearLayout) findViewById(R.id.checkInLayout);
        pointsLayout = (LinearLayout) findViewById(R.id.pointsLayout);
        rewardsLayout = (LinearLayout) findViewById(R.id.rewardsLayout);
        branchesLayout = (LinearLayout) findViewById(R.id.branchesLayout);
        listViewBranches = (ListView) findViewById(R.id.listViewBranches);
        rvSlider = findViewById(R.id.rvSlider);


        // Handle Toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // Handle Drawer
        DrawerInit mDrawerInit = new DrawerInit(drawer, 0);
        // DrawerInit receives drawer while it is still null; the drawer it returns is the one back
        // and onResume work with.
        drawer = mDrawerInit.initDrawer(this, toolbar);

        // Hidden until setBasketNumber finds items in the stored basket.
        basket.setVisibility(View.GONE);
    }

    /**
     * Only the stored values ar and en change the locale; null or any other value leaves the
     * current default in place. The chosen language is set both as the JVM default and on this
     * activity's resources.
     */
    private void setAppLanguage() {
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        }

    }

    /**
     * Clears the static handle while the screen is not in front; onResume sets it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        master = null;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back walks through layers one per press: close the drawer, else return to the home tab, else
     * hide the branch list, else leave with a slide-left transition. With the Branches tab open
     * and the list showing, the first press goes to Home, the second hides the list and the third
     * leaves.
     */
    public void back() {
        // Close Drawer if its opened
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            viewPagerTab.setScrollPosition(0, 0, true);

        } else if (hideList()) {

        } else {
            master = null;
            super.onBackPressed();
            Bungee.slideLeft(this);
        }
    }

    /**
     * Refreshes what can change while another screen is in front: tokens, unread count with
     * ordering hours, and the basket badge; the drawer selection returns to the first item without
     * firing its click handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (drawer != null)
            drawer.setSelection(0L, false);

        UtilityHelper.getTokens(this);

        getUnreadNotificationNumber();
        setBasketNumber();

        // Maps the stored language to a numeric value: ar gives 1, any other stored value gives 2,
        // and with nothing stored the previous value is kept.
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                GlobalConstants.UserLanguageValue = 1;
            else
                GlobalConstants.UserLanguageValue = 2;
        }


        master = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        master = null;
    }

    /**
     * Routes a push message carried in the launch extras: GCM names the type, GCMID carries an id
     * and GCMBody a text. An unknown type or a missing GCM extra does nothing.
     */
    private void gcmIntentHandler(Intent intent) {
        String GCM = intent.getStringExtra("GCM");
        gcmId = intent.getStringExtra("GCMID");
        gcmBody = intent.getStringExtra("GCMBody");

        if (GCM != null)
            switch (GCM) {
                case "Order":
                    Intent intent1 = new Intent(this, OrderDetails.class);
                    // Order, Category, Product and Brand parse GCMID with Integer.parseInt, so
                    // those messages need a numeric id; a missing or non-numeric one throws
                    // NumberFormatException.
                    intent1.putExtra("Id", Integer.parseInt(gcmId));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent1);
                    break;

                case "Transfer":
                    Intent intent2 = new Intent(this, MyPoints.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent2);
                    break;

                case "RateUs":
                    // The branch rating dialog opens a second later, with GCMID as the branch id
                    // and GCMBody as the branch name printed above the prompt.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRateUsDialog(gcmId, gcmBody);
                        }
                    }, 1000);

                    break;

                case "OrderRate":

                    showOrderDialog(gcmId);
                    break;

                // Admin message: the Title and Body extras are shown as they are, and either one
                // that is missing falls back to the app name.
                case "Notification":
                    String defaultTitle = getResources().getString(R.string.app_name);
                    String defaultBody = getResources().getString(R.string.app_name);

                    String Title = intent.hasExtra("Title") ? intent.getStringExtra("Title") : defaultTitle;
                    String Body = intent.hasExtra("Body") ? intent.getStringExtra("Body") : defaultBody;

                    showSystemAdmainDialog(Title, Body);
                    break;

                case "Rewards":
                    Intent intent5 = new Intent(this, RewardsListActivity.class);
                    intent5.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent5);
                    break;
                case "Category":
                    // Category, Product and Brand hand the parsed id to GetProductFullDetails,
                    // each with its own fixed code: 23, 24 and 22.
                    new GetProductFullDetails(new WeakReference<Context>(Master.this), 23, Integer.parseInt(gcmId));
                    break;

                case "Product":
                    new GetProductFullDetails(new WeakReference<Context>(Master.this), 24, Integer.parseInt(gcmId));
                    break;

                case "Brand":
                    new GetProductFullDetails(new WeakReference<Context>(Master.this), 22, Integer.parseInt(gcmId));
                    break;
            }
    }

    /**
     * Shows a non-cancelable dialog asking for a star rating and feedback on one order; Send posts
     * OrderId, RateValue and CustomerFeedback as JSON through rateOrder, and Cancel only closes
     * it.
     */
    public void showOrderDialog(final String OrderId) {

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.RateOrder_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Reads ratingBar and FeedBackEdit, which point at this dialog's views because
                    // they are reassigned right after show below.
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        RequestBody rate = null;

                        try {
                            JSONObject postData = new JSONObject();
                            postData.put("OrderId", OrderId);
                            // The rating is sent as text, so four and a half stars becomes the
                            // string 4.5.
                            postData.put("RateValue", "" + ratingBar.getRating());
                            postData.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());

                            // If building the JSON threw, rate stays null and that null is still
                            // passed to rateOrder.
                            rate = RequestBody.create(postData.toString(), MediaType.parse("application/json; charset=utf-8"));

                        } catch (JSONException e) {
                        }

                        apiService.rateOrder(rate).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                // Any HTTP reply, error codes included, gets the thank-you toast;
                                // only a network failure shows the error text.
                                UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {
                                Toast.makeText(Master.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .build();

        // Background colour and enter and exit animation are set on the built dialog's window
        // before it is shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.rateUsColor)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();


        // Views are looked up after show and stored in fields shared with showRateUsDialog, so the
        // send callbacks read whichever rating dialog was shown last.
        View view = dialog.getCustomView();
        if (view != null) {
            FeedBackEdit = (EditText) view.findViewById(R.id.FeedBackEdit);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            UtilityHelper.tintWidget(FeedBackEdit, UiConstants.Colors.colorWhite);
            RateUsContainer = (LinearLayout) view.findViewById(R.id.RateUsContainer);
            rateUsDesc = (TextView) view.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));
            // Tapping the container drops focus and hides the keyboard; with no focused view a
            // throwaway View supplies the window token.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow((getCurrentFocus() == null) ? new View(Master.this).getWindowToken() : getCurrentFocus().getWindowToken(), 0);
                }
            });
        }
    }

    private void showSystemAdmainDialog(String Title, String Body) {
        new MaterialDialog.Builder(this)
                .title(Title)
                .content(Body)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {

                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Shows the branch rating dialog, vibrates for 750 ms, fills the description with the branch
     * name and the standard prompt, then asks each LoyaltyFragment to reload. Send posts the body
     * from setRateUsEntity through rateBranch, and a failure is ignored.
     */
    public void showRateUsDialog(final String branchId, final String branchName) {

        // Kept in a field because the send callback builds its body later in setRateUsEntity.
        this.BranchId = branchId;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.RateUs_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        RequestBody rate = setRateUsEntity();

                        apiService.rateBranch(rate).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {

                            }
                        });
                    }
                })
                .build();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.rateUsColor)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(750);


        View view = dialog.getCustomView();
        if (view != null) {
            FeedBackEdit = (EditText) view.findViewById(R.id.FeedBackEdit);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            RateUsContainer = (LinearLayout) view.findViewById(R.id.RateUsContainer);
            rateUsDesc = (TextView) view.findViewById(R.id.rateUsDesc);
            // Branch name on the first line, standard prompt below it.
            rateUsDesc.setText(branchName + "\n" + getResources().getString(R.string.rateUsDesc_st));
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow((getCurrentFocus() == null) ? new View(Master.this).getWindowToken() : getCurrentFocus().getWindowToken(), 0);
                }
            });
        }

        // Let any loyalty fragment reload its data
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment listFragment : fragmentList) {
                if (listFragment instanceof LoyaltyFragment) {
                    ((LoyaltyFragment) listFragment).getData();
                }
            }
        }

    }

    /**
     * Builds the JSON body for a branch rating from BranchId, the current star value as text and
     * the trimmed feedback; it returns null if the JSON could not be built.
     */
    private RequestBody setRateUsEntity() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("BranchId", BranchId);
            postData.put("RateValue", "" + ratingBar.getRating());
            postData.put("FeedBack", FeedBackEdit.getText().toString().trim());

            return RequestBody.create(postData.toString(), MediaType.parse("application/json; charset=utf-8"));
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * Reads the stored basket and shows the summed item quantity as a badge on the basket icon,
     * hiding the icon when the basket is empty or not stored.
     */
    public void setBasketNumber() {

        // The answer comes to this anonymous callback rather than to the activity's own GetApp_db,
        // which handles the open-count key.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String result, int method) {

                if (result != null) {

                    // Only method 0, the value passed in the request above, is handled.
                    if (method == 0) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray array = jsonObject.getJSONArray("BasketItems");
                            // A non-empty array first clears the old badge, then the whole basket
                            // is parsed with Gson to sum quantities.
                            if (array.length() > 0) {
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    basket.setVisibility(View.GONE);
                                }
                                Type type = new TypeToken<Basket>() {
                                }.getType();
                                // The local variable basket shadows the icon field from here on,
                                // which is why the icon is reached through Master.this.basket
                                // below.
                                Basket basket = GlobalConstants.gson.fromJson("" + result, type);
                                if (basket.getBasketItems() != null && basket.getBasketItems().size() > 0) {
                                    for (int i = 0; i < basket.getBasketItems().size(); i++) {
                                        // The badge shows total quantity, not the number of lines:
                                        // items with quantities 2 and 3 give 5.
                                        numberBadge += basket.getBasketItems().get(i).getItemQuantity();
                                    }
                                    // A new badge is built on every refresh; the previous one was
                                    // hidden above.
                                    badgeView = new BadgeView(getApplicationContext(), Master.this.basket);
                                    badgeView.setBadgePosition(2);
                                    Master.this.basket.setVisibility(View.VISIBLE);
                                    badgeView.setText(String.valueOf(numberBadge));
                                    badgeView.show(true);
                                    badgeView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Empty BasketItems array: the count is reset and any existing
                                // badge and the icon are hidden; malformed JSON instead leaves the
                                // badge as it was.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    basket.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {

                        }
                    }
                } else {
                    // Nothing stored under Basket: the same hiding as for an empty basket.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        basket.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void GetCache_db(String key, String result, int method) {

            }

            @Override
            public void SetApp_db(String key, int method) {

            }

            @Override
            public void SetCache_db(String key, int method) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Handles the stored open count. The count starts at 5 on the first read, each call stores the
     * value plus one, and reaching 15 resets it and shows the rate-app dialog. Example: a stored
     * 14 is saved as 15; at the next read 15 triggers the dialog and 1 is saved.
     */
    @Override
    public void GetApp_db(String key, String result, int method) {

        if (result != null) {
            // Integer.parseInt expects the stored value to be a plain integer string.
            GlobalConstants.openAppCount = Integer.parseInt(result);
            if (GlobalConstants.openAppCount >= 15) {
                GlobalConstants.openAppCount = 0;
                showRateAppDialog();
            }

        } else {
            GlobalConstants.openAppCount = 5;
        }
        GlobalConstants.openAppCount++;
        GlobalConstants.db.SetApp("openAppCount", "" + GlobalConstants.openAppCount, 0, this, apiHelper.App, apiHelper.Cache);
    }

    @Override
    public void GetCache_db(String key, String result, int method) {

    }

    @Override
    public void SetApp_db(String key, int method) {

    }

    @Override
    public void SetCache_db(String key, int method) {

    }

    /**
     * Non-cancelable rate-app prompt with three choices: rate now opens the app's store listing,
     * while no thanks and remind me both just close it, the counter having already been reset in
     * GetApp_db.
     */
    public void showRateAppDialog() {

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.RateAppTitle_st)
                .customView(R.layout.rate_app, true)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.colorAccent)
                .cancelable(false)
                .build();

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(750);


        View view = dialog.getCustomView();
        if (view != null) {
            final TextView rateItNow = (TextView) view.findViewById(R.id.rateItNow);
            final TextView ratenothanks = (TextView) view.findViewById(R.id.ratenothanks);
            final TextView rateremindme = (TextView) view.findViewById(R.id.rateremindme);

            rateItNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // Tries the store app first; if no activity handles that scheme, the same
                        // listing opens in a browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            ratenothanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            rateremindme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * Only request code 17, the check-in location request, is handled: a grant continues with
     * getCurrentLocation, while a denial or an empty result shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 17:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation();
                } else {
                    Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reads the current position from GPSTracker and, when Dialogs.isConnectedDialog returns true,
     * bounces the check-in button and asks the server for branches near it; without a usable
     * location the tracker's settings alert is shown instead.
     */
    private void getCurrentLocation() {
        GPSTracker mGPS = new GPSTracker(this);
        if (mGPS.canGetLocation()) {
            double lat = mGPS.getLatitude();
            double lng = mGPS.getLongitude();

            if (Dialogs.isConnectedDialog(this, false)) {
                YoYo.with(Techniques.RubberBand).playOn(checkInColored);
                apiService.getClosestBranches(lat, lng).enqueue(getLocationResolver);
            }
        } else
            mGPS.showSettingsAlert(this);
    }

    /**
     * Turns the closest-branches reply into one action. With allBranches present that list is
     * shown. Otherwise an in-range list with one entry checks in there at once, one with several
     * shows them to pick from, and an empty one does nothing. With no in-range list at all, the
     * nearest out-of-range branch is offered.
     */
    private class GetLocationResolver implements Callback<BranchesLocation> {
        @Override
        public void onResponse(Call<BranchesLocation> call, Response<BranchesLocation> response) {
            // Cancels the pending timeout runnable and closes the loading dialog before anything
            // else, on success and on failure alike.
            handler.removeCallbacks(runnable);
            if (loading != null)
                loading.dismiss();
            // A null body, as with an HTTP error, ends here without a message.
            if (response.body() != null) {
                branchesLocation = response.body();
                if (branchesLocation.getBranches() != null) {
                    // allBranches takes precedence: when it is non-null the in-range fields are
                    // not looked at.
                    if (branchesLocation.getBranches().getAllBranches() == null) {
                        if (branchesLocation.getBranches().getWithinTheRangeBranches() != null) {
                            // A single in-range branch skips the list and checks in immediately.
                            if (branchesLocation.getBranches().getWithinTheRangeBranches().size() == 1) {
                                // Index 0 refers to the in-range list, so SendBranchToServer must
                                // index that list whatever list was shown last.
                                adapterAllUsed = false;
                                SendBranchToServer(0);
                            } else if (branchesLocation.getBranches().getWithinTheRangeBranches().size() > 1) {
                                // Several in-range branches are listed for the user to pick from.
                                setAdapterList();
                                // The panel becomes visible and fades in 100 ms later.
                                branchesLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        branchesLayout.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                                    }
                                }, 100);

                            }
                        } else {
                            // getOutSideTheRangeBranch must be present here; its id and name feed
                            // the nearest-branch dialog.
                            showNearestBranch(branchesLocation.getBranches().getOutSideTheRangeBranch().getId(),
                                    branchesLocation.getBranches().getOutSideTheRangeBranch().getName());
                        }
                    } else {
                        // The all-branches list sets adapterAllUsed true, so later row indexes
                        // point into getAllBranches.
                        setAllBranchesAdapterList();
                        branchesLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                branchesLayout.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                            }
                        }, 100);
                    }
                }
            }
        }

        /**
         * Network failure: timeout cancelled, loading closed, generic toast.
         */
        @Override
        public void onFailure(Call<BranchesLocation> call, Throwable t) {
            handler.removeCallbacks(runnable);
            if (loading != null)
                loading.dismiss();
            UtilityHelper.showToast(Master.this, "Something Went Wrong Please Try Again");
        }
    }

    /**
     * Checks in at row i of the list that adapterAllUsed names, sending 0 when the branch id is
     * null. On a successful reply the panel is hidden and a thank-you dialog shows that branch's
     * name; the list is enabled again whatever the outcome.
     */
    private void SendBranchToServer(int i) {

        if (branchesLocation.getBranches() != null) {
            int id = 0;
            // Example: with adapterAllUsed false and row 2 tapped, the id comes from
            // getWithinTheRangeBranches().get(2).
            if (adapterAllUsed)
                id = branchesLocation.getBranches().getAllBranches().get(i).getId() != null ? branchesLocation.getBranches().getAllBranches().get(i).getId() : 0;
            else
                id = branchesLocation.getBranches().getWithinTheRangeBranches().get(i).getId() != null ?
                        branchesLocation.getBranches().getWithinTheRangeBranches().get(i).getId() : 0;

            // The request carries only the branch id; i is read again in the reply to take the
            // name from the same list.
            apiService.postCheckInUser(id).enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    if (response.body() != null) {
                        DefaultResponse defaultResponse = response.body();
                        // Only getIsSucceeded true counts; a refused check-in closes nothing and
                        // shows nothing.
                        if (defaultResponse.getIsSucceeded()) {
                            branchesLayout.setVisibility(View.INVISIBLE);
                            if (adapterAllUsed)
                                showThanksBranch(branchesLocation.getBranches().getAllBranches().get(i).getName());
                            else
                                showThanksBranch(branchesLocation.getBranches().getWithinTheRangeBranches().get(i).getName());
                        }
                    }
                    // Re-enabled here and in onFailure, undoing the disable in the row listener.
                    listViewBranches.setEnabled(true);
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    listViewBranches.setEnabled(true);
                }
            });

        }

    }

    /**
     * Shows the branch name under a thank-you text with the EventsDialog row hidden.
     */
    public void showThanksBranch(String Name) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.checkin_dialogs);
        TextView Description = (TextView) dialog.findViewById(R.id.Description);
        TextView BranchName = (TextView) dialog.findViewById(R.id.BranchName);
        LinearLayout EventsDialog = (LinearLayout) dialog.findViewById(R.id.EventsDialog);
        EventsDialog.setVisibility(View.GONE);
        Description.setText(getResources().getString(R.string.TanksForVisiting_st));
        BranchName.setText(Name);
        dialog.show();

        // Closes itself after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }

    /**
     * Shows the in-range branches, reusing the adapter through restart after the first time;
     * adapterAllUsed is set false so row taps index this list.
     */
    private void setAdapterList() {
        adapterAllUsed = false;
        if (adapter == null) {
            adapter = new CheckInAdapter(this, R.layout.home_branches_items,
                    branchesLocation.getBranches().getWithinTheRangeBranches());
            listViewBranches.setAdapter(adapter);
        } else
            adapter.restart(branchesLocation.getBranches().getWithinTheRangeBranches());
        // Always re-attached, because the list may currently hold the all-branches adapter.
        listViewBranches.setAdapter(adapter);
    }

    /**
     * Same as setAdapterList but for all branches, with adapterAllUsed set true.
     */
    private void setAllBranchesAdapterList() {
        adapterAllUsed = true;
        if (adapterAll == null) {
            adapterAll = new CheckInAllBranchesAdapter(this, R.layout.home_branches_items,
                    branchesLocation.getBranches().getAllBranches());
            listViewBranches.setAdapter(adapterAll);
        } else
            adapterAll.restart(branchesLocation.getBranches().getAllBranches());
        listViewBranches.setAdapter(adapterAll);
    }

    /**
     * Offers the nearest branch outside the check-in range: OK opens BranchDetails with the name
     * as Title and the id, while cancel only closes.
     */
    public void showNearestBranch(final int id, final String Name) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.checkin_dialogs);

        TextView Description = (TextView) dialog.findViewById(R.id.Description);
        TextView BranchName = (TextView) dialog.findViewById(R.id.BranchName);
        TextView OK = (TextView) dialog.findViewById(R.id.OK);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        LinearLayout EventsDialog = (LinearLayout) dialog.findViewById(R.id.EventsDialog);
        EventsDialog.setVisibility(View.VISIBLE);
        Description.setText(getResources().getString(R.string.PleaseVisit_st));
        BranchName.setText(Name);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent1 = new Intent(Master.this, BranchDetails.class);
                intent1.putExtra("Title", Name);
                intent1.putExtra("id", id);
                startActivity(intent1);
            }
        });
        dialog.show();
    }

    /**
     * Hides the branch panel if it is visible and reports whether it did, so back() can consume
     * the press.
     */
    public boolean hideList() {
        if (branchesLayout.getVisibility() == View.VISIBLE) {
            branchesLayout.setVisibility(View.INVISIBLE);
            return true;
        } else
            return false;
    }

    /**
     * Fetches the unread count and ordering availability, only for signed-in users with a
     * connection. A 401 triggers a token refresh that calls this again on success; a refused reply
     * whose first error code is 7 or 2 logs out.
     */
    public void getUnreadNotificationNumber() {
        if (GlobalConstants.SessionToken != null && Connectivity.isConnected(getApplicationContext()))
            apiService.getUnreadNotificationNumber().enqueue(new Callback<UnreadNotificationModel>() {
                @Override
                public void onResponse(Call<UnreadNotificationModel> call, Response<UnreadNotificationModel> response) {
                    if (response.code() == 401) {
                        getNewAccessToken();
                    } else if (response.body() != null) {
                        UnreadNotificationModel notificationModel = response.body();
                        if (notificationModel.getIsSucceeded()) {
                            // When ordering is closed, canOrderDesc is built as the message saying
                            // when orders are not received.
                            GlobalConstants.canOrder = notificationModel.getOrderPossibilityResult().getCanOrder();

                            if (!GlobalConstants.canOrder) {
                                String fromDate = notificationModel.getOrderPossibilityResult().getFromDate();
                                String toDate = notificationModel.getOrderPossibilityResult().getToDate();
                                if (fromDate != null && toDate != null) {
                                    // Times arrive as HH:mm; the user's language picks the parse
                                    // locale, or the device locale when none is stored.
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", GlobalConstants.UserLanguage == null ? Locale.getDefault() : new Locale(GlobalConstants.UserLanguage));

                                    try {
                                        Date from = sdf.parse(fromDate);
                                        Date to = sdf.parse(toDate);


                                        Calendar calendar1 = Calendar.getInstance();
                                        calendar1.setTime(from);
                                        Calendar calendar2 = Calendar.getInstance();
                                        calendar2.setTime(to);


                                        // Hours decide the wording, each end separately: 12 or
                                        // later is labelled evening, earlier ones morning. From
                                        // 13:05 to 09:30 gives start 13 and end 9, the last
                                        // branch, so the two parts are 13:05 with the evening word
                                        // and 9:30 with the morning word.
                                        int start = calendar1.get(Calendar.HOUR_OF_DAY);
                                        int end = calendar2.get(Calendar.HOUR_OF_DAY);

                                        // Minutes are padded to two digits with Locale.US, so 5
                                        // becomes 05 in Western digits whatever the user's
                                        // language; hours are not padded.
                                        String min1 = String.format(Locale.US, "%02d", calendar1.get(Calendar.MINUTE));
                                        String min2 = String.format(Locale.US, "%02d", calendar2.get(Calendar.MINUTE));


                                        if (start >= 12 && end >= 12) {
                                            GlobalConstants.canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendar1.get(Calendar.HOUR_OF_DAY) + ":" + min1 + " " + getResources().getString(R.string.Evening_st),
                                                    calendar2.get(Calendar.HOUR_OF_DAY) + ":" + min2 + " " + getResources().getString(R.string.Evening_st));
                                        } else if (start < 12 && end < 12) {
                                            GlobalConstants.canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendar1.get(Calendar.HOUR_OF_DAY) + ":" + min1 + " " + getResources().getString(R.string.Morning_st),
                                                    calendar2.get(Calendar.HOUR_OF_DAY) + ":" + min2 + " " + getResources().getString(R.string.Morning_st));

                                        } else if (start < 12 && end >= 12) {
                                            GlobalConstants.canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendar1.get(Calendar.HOUR_OF_DAY) + ":" + min1 + " " + getResources().getString(R.string.Morning_st),
                                                    calendar2.get(Calendar.HOUR_OF_DAY) + ":" + min2 + " " + getResources().getString(R.string.Evening_st));

                                        } else {
                                            GlobalConstants.canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendar1.get(Calendar.HOUR_OF_DAY) + ":" + min1 + " " + getResources().getString(R.string.Evening_st),
                                                    calendar2.get(Calendar.HOUR_OF_DAY) + ":" + min2 + " " + getResources().getString(R.string.Morning_st));

                                        }

                                    } catch (ParseException e) {
                                    }
                                }
                            }

                            // The old badge is removed first; a new one is only created for a
                            // positive count, so zero leaves the icon without a badge.
                            numberNotification = 0;
                            if (badgeViewNotification != null) {
                                badgeViewNotification.hide(false);
                                badgeViewNotification.setVisibility(View.GONE);
                            }

                            // getData holds the unread count.
                            numberNotification = notificationModel.getData();
                            if (numberNotification > 0) {
                                badgeViewNotification = new BadgeView(getApplicationContext(), imgNotifications);
                                badgeViewNotification.setText(String.valueOf(numberNotification));
                                badgeViewNotification.show(true);
                                badgeViewNotification.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // get(0) assumes a refused reply carries at least one error; other
                            // codes are ignored.
                            if (notificationModel.getErrors().get(0).getErrorCode() == 7)
                                UtilityHelper.Logout(Master.this);
                            else if (notificationModel.getErrors().get(0).getErrorCode() == 2)
                                UtilityHelper.Logout(Master.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UnreadNotificationModel> call, Throwable t) {
                }
            });
    }

    /**
     * Wraps the base context with ViewPump so that inflation of this activity's layouts goes
     * through its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Refreshes the access token after a 401. A 401 here, or any other unsuccessful code, logs the
     * user out; a success with data stores the bearer token and repeats
     * getUnreadNotificationNumber; a network failure is ignored.
     */
    private void getNewAccessToken() {
        apiService.getNewAccessToken(GlobalConstants.SessionToken).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (response.code() == 401) {
                    UtilityHelper.Logout(Master.this);
                } else {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getIsSucceeded() && response.body().getData() != null) {
                            GlobalConstants.AccessToken = "bearer " + response.body().getData();
                            UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, Master.this);
                            getUnreadNotificationNumber();
                        }
                    } else {
                        UtilityHelper.Logout(Master.this);
                    }
                }

            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {

            }
        });
    }


    // Handle animations
    private void calculateAnimationProportions() {
        // Measures the area the menu fans over and derives the move distances. It tries the
        // content root's first child, then OverLayRelative, then the display metrics, taking the
        // first with both sides non-zero.
        this.sHeight = 0;
        this.sWidth = 0;
        ViewGroup vg = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (vg != null && vg.getHeight() != 0) {
            this.sHeight = vg.getHeight();
            this.sWidth = vg.getWidth();
        }
        if (sHeight == 0 || sWidth == 0) {
            sWidth = OverLayRelative.getWidth();
            sHeight = OverLayRelative.getHeight();
            // Falling back to the overlay's size also hides the overlay.
            OverLayRelative.setVisibility(View.GONE);
        }
        if (sHeight == 0 || sWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            sHeight = metrics.heightPixels;
            sWidth = metrics.widthPixels;
        }
        Log.e("AnimationProportions", "sWidth= " + sWidth + " sHeight= " + sHeight);
        // Example: a 1080 x 1794 area gives TRANSLATION_Y 448.5 and TRANSLATION_X 183.6.
        this.TRANSLATION_Y = sHeight * DEFAULT_BUTTON_DISTANCE_Y;
        this.TRANSLATION_X = sWidth * DEFAULT_BUTTON_DISTANCE_X;
        // Fresh interpolators are built on each call, both with tension 3.
        anticipation = new AnticipateInterpolator(INTERPOLATOR_WEIGHT);
        overshoot = new OvershootInterpolator(INTERPOLATOR_WEIGHT);
    }

    /**
     * Counts finished animations in the current expand or collapse; it is reset to 0 when one
     * starts, and a count of 3 means all three shortcuts have arrived.
     */
    private volatile byte ANIMATION_COUNTER;

    /**
     * Shared by all three shortcut animators. The third end hides the overlay and shortcuts after
     * a collapse, then flips mExpanded 50 ms later; until that flip a tap still sees the old
     * state.
     */
    private Animator.AnimatorListener ON_EXPAND_COLLAPSE_LISTENER =
            new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Reaches 3 when the last of the three animators of a run ends.
                    ANIMATION_COUNTER++;
                    if (ANIMATION_COUNTER == 3) {
                        // mExpanded still holds the state from before this animation, so true here
                        // means a collapse has just finished.
                        if (mExpanded) {
                            OverLayRelative.setVisibility(View.GONE);
                            checkInLayout.setVisibility(View.GONE);
                            pointsLayout.setVisibility(View.GONE);
                            rewardsLayout.setVisibility(View.GONE);
                        }
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mExpanded = !mExpanded;
                                    }
                                }, 50
                        );
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            };

    /**
     * Shows the overlay and shortcuts, then moves check-in straight up, points up and right and
     * rewards up and left, each by the current distances with an overshoot.
     */
    private void animateExpand() {
        Log.e("animateExpand", "TRANSLATION_Y =" + TRANSLATION_Y + " TRANSLATION_X =" + TRANSLATION_X);
        OverLayRelative.setVisibility(View.VISIBLE);
        checkInLayout.setVisibility(View.VISIBLE);
        pointsLayout.setVisibility(View.VISIBLE);
        rewardsLayout.setVisibility(View.VISIBLE);

        ANIMATION_COUNTER = 0;
        ViewPropertyAnimator
                .animate(checkInLayout)

                .setDuration(ANIMATION_DURATION)
                .translationYBy(-TRANSLATION_Y)
                .setInterpolator(overshoot)
                .setListener(ON_EXPAND_COLLAPSE_LISTENER);
        ViewPropertyAnimator
                .animate(pointsLayout)

                .setDuration(ANIMATION_DURATION)
                .translationYBy(-TRANSLATION_Y)
                .translationXBy(TRANSLATION_X)
                .setInterpolator(overshoot)
                .setListener(ON_EXPAND_COLLAPSE_LISTENER);
        ViewPropertyAnimator
                .animate(rewardsLayout)

                .setDuration(ANIMATION_DURATION)
                .translationYBy(-TRANSLATION_Y)
                .translationXBy(-TRANSLATION_X)
                .setInterpolator(overshoot)
                .setListener(ON_EXPAND_COLLAPSE_LISTENER);
    }

    /**
     * Reverses animateExpand with opposite signs and an anticipate curve; the shortcuts return to
     * their start only if the distances match the ones used for the expand.
     */
    private void animateCollapse() {
        ANIMATION_COUNTER = 0;
        ViewPropertyAnimator
                .animate(checkInLayout)

                .setDuration(ANIMATION_DURATION)
                .translationYBy(+TRANSLATION_Y)
                .setInterpolator(anticipation)
                .setListener(ON_EXPAND_COLLAPSE_LISTENER);

        ViewPropertyAnimator
                .animate(pointsLayout)

                .setDuration(ANIMATION_DURATION)
                .translationYBy(+TRANSLATION_Y)
                .translationXBy(-TRANSLATION_X)
                .setInterpolator(anticipation)
                .setListener(ON_EXPAND_COLLAPSE_LISTENER);

        ViewPropertyAnimator
                .animate(rewardsLayout)

                .setDuration(ANIMATION_DURATION)
                .translationYBy(+TRANSLATION_Y)
                .translationXBy(TRANSLATION_X)
                .setInterpolator(anticipation)
                .setListener(ON_EXPAND_COLLAPSE_LISTENER);
    }

    /**
     * Loads home slider items. With at least one item the horizontal list gets a scrolling layout
     * manager, a dot indicator, a snap helper and an adapter, then the auto-scroll loop starts; no
     * items, a null body or a failure hide the slider.
     */
    private void getSlider() {
        // A client of its own, created through the same RetrofitClient as apiService.
        CommonAPI commonAPI = RetrofitClient.getClient().create(CommonAPI.class);
        commonAPI.getSliderItems(1).enqueue(new Callback<SliderItems>() {
            @Override
            public void onResponse(Call<SliderItems> call, Response<SliderItems> response) {

                if (response.body() != null) {
                    SliderItems sliderItems = response.body();
                    if (sliderItems.getData() != null && sliderItems.getData().size() > 0) {
                        rvSlider.setVisibility(View.VISIBLE);
                        ScrollingLinearLayoutManager scrollingLinearLayoutManager =
                                new ScrollingLinearLayoutManager(Master.this, RecyclerView.HORIZONTAL, false, 3000);
                        rvSlider.setLayoutManager(scrollingLinearLayoutManager);
                        SliderAdapterHome sliderAdapterHome = new SliderAdapterHome(Master.this, sliderItems.getData());
                        rvSlider.addItemDecoration(new CirclePagerIndicatorDecoration());
                        // LinearSnapHelper settles each scroll on a single item.
                        SnapHelper snapHelper = new LinearSnapHelper();
                        snapHelper.attachToRecyclerView(rvSlider);
                        rvSlider.setItemAnimator(new DefaultItemAnimator());
                        rvSlider.setAdapter(sliderAdapterHome);
                        final Handler handler = new Handler();
                        // Advances the slider one position every 2.5 s. Once count reaches the
                        // last item it returns to position 0, and the loop keeps posting
                        // itself until Master has gone.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Master has gone: the loop ends.
                                if (isFinishing() || isDestroyed())
                                    return;
                                // With 4 items the positions run 1, 2, 3, then count resets and
                                // position 0 follows, one step every 2.5 s.
                                if (count < sliderItems.getData().size() - 1) {
                                    rvSlider.scrollToPosition(++count);
                                    handler.postDelayed(this, 2500);
                                } else {
                                    count = 0;
                                    rvSlider.scrollToPosition(count);
                                    handler.postDelayed(this, 2500);
                                }
                            }
                        }, 2500);
                    } else rvSlider.setVisibility(View.GONE);
                } else rvSlider.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SliderItems> call, Throwable t) {
                rvSlider.setVisibility(View.GONE);
            }
        });
    }

    private void showToastIfDevelopment() {
    }

    /**
     * Pager adapter over a fixed list of fragment instances and their titles, filled with
     * addFragment before setAdapter.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than building a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * POSITION_NONE makes every page count as removed on notifyDataSetChanged, so the pager
         * rebuilds them all.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
