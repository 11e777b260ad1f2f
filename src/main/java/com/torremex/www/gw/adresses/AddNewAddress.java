/*
 * Shows a form for creating or editing a customer address and sends it to the server as JSON.
 * onCreate builds the views, creates the API client, wires the listeners, reads the intent extras
 * that switch on edit mode, then loads the city list. Picking a city loads that city's areas, and
 * the map screen returns coordinates and an address text through onActivityResult. Saving
 * validates the form, then posts to the add or update endpoint; delete asks for confirmation
 * first. Every request except delete shares one loading dialog and a 15-second timeout runnable,
 * and each callback cancels that timeout.
 */
package com.torremex.www.gw.adresses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.items.AreaItems;
import com.torremex.www.gw.items.CityItems;
import com.torremex.www.gw.items.DataResponse;
import com.torremex.www.gw.items.Errors;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.ErrorUtils;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.CustomExceptionHandler;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UiConstants;
import com.torremex.www.gw.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewAddress extends BaseActivity {
    /**
     * Request code passed to the map screen and checked in onActivityResult, so only results from
     * that screen are read.
     */
    private int PLACE_PICKER_REQUEST = 1;

    //Address Add
    private TextView AddressTextView;
    /**
     * Home and office fill the hidden addressName field with a localized label. Other clears that
     * field and shows it so the user can type a name.
     */
    private RadioGroup addressLabelRG;
    private ImageView MapImageView;
    private MaterialSpinner CitySpinner;
    private Button saveButton;
    private ScrollView scrollview;
    private TextView deleteAddress;
    private EditText addressName, addressDetails, BuildingNom;
    private MaterialSpinner AreaSpinner;

    private AppCompatRadioButton homeRB, officeRB, otherRB;

    //Location Details
    private String latitude = "";
    /**
     * Both coordinates stay empty strings until the map screen or the edit intent supplies them,
     * and validateControls refuses to save while either is empty.
     */
    private String longitude = "";

    private CommonAPI apiService;
    /**
     * One dialog shared by all requests. Each request dismisses the previous dialog before
     * creating a new one, so at most one is on screen.
     */
    private MaterialDialog loading = null;
    private CityItems cityItems;
    private AreaItems areaItems;

    private int ariaFlag = 5;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so posted
     * runnables run on the UI thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Timeout for the request in progress. It is posted 15000 ms after a request starts and
     * removed in both callbacks. If it still fires, it closes the dialog and shows the generic
     * error toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
            }
            UtilityHelper.showToast(AddNewAddress.this, AddNewAddress.this.getResources().getString(R.string.SomeWrong_st));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: views must exist before listeners and intent data touch them, and
        // getIntentData must set CityId before the city list arrives so seCityAdapterList can
        // preselect it.
        initUI();
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        setEvents();
        getIntentData();
        initCitySpinner();

        // In add mode the map picker opens at once through a simulated click, because a location
        // is the first thing validation requires.
        if (isEdit) {
            deleteAddress.setVisibility(View.VISIBLE);
        } else {
            deleteAddress.setVisibility(View.GONE);
            MapImageView.performClick();
        }
    }

    private void setEvents() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes. isEdit then picks the update
                // endpoint, which gets the Id, or the add endpoint.
                if (validateControls()) {
                    if (isEdit)
                        updateAddress();
                    else
                        addNewAddress();
                }
            }
        });


        MapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewAddress.this, MapActivity.class);
                // REORDER_TO_FRONT brings an existing MapActivity instance forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (isEdit) {
                    intent.putExtra("Edit", "Edit");
                    // In edit mode the current coordinates go to the map as strings, so it can
                    // start at the saved location.
                    intent.putExtra("Latitude", "" + latitude);
                    intent.putExtra("Longitude", "" + longitude);
                }
                startActivityForResult(intent, PLACE_PICKER_REQUEST);
            }
        });

        addressLabelRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.homeRB:
                        addressName.setVisibility(View.GONE);
                        // The label is written into the hidden field, so setAddressEntity sends
                        // the localized label as Name.
                        addressName.setText(AddNewAddress.this.getResources().getString(R.string.AddressHome_st));
                        break;

                    case R.id.officeRB:
                        addressName.setText(AddNewAddress.this.getResources().getString(R.string.AddressOffice_st));
                        addressName.setVisibility(View.GONE);
                        break;

                    case R.id.otherRB:
                        // Cleared so the user must type a name; validateControls requires at least
                        // 3 characters when this option is checked.
                        addressName.setText("");
                        addressName.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Checking home here fires the listener above, so Name has a value by default. In edit
        // mode getIntentData runs afterwards and may check a different button.
        addressLabelRG.check(R.id.homeRB);

        deleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button has a callback. It closes the dialog and then deletes;
                // the negative button deletes nothing.
                new MaterialDialog.Builder(AddNewAddress.this)
                        .title(R.string.deleteAddress_st)
                        .content(R.string.deleteAddressDesc_st)
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.Yes_st)
                        .negativeText(R.string.No_st)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                deleteAddressById();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Deletes the address with this screen's Id. On success it returns RESULT_OK and finishes; an
     * unsuccessful or missing body, or a failed call, only shows a toast. Unlike the other
     * requests, it uses no loading dialog or timeout.
     */
    private void deleteAddressById() {
        apiService.deleteCustomerAddress(Id).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                // A null body, as on an HTTP error status, is handled the same way as a body
                // reporting failure.
                if (response.body() != null && response.body().getIsSucceeded()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(AddNewAddress.this, AddNewAddress.this.getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                Log.e("Delete", t.getMessage() + "!");
                Toast.makeText(AddNewAddress.this, AddNewAddress.this.getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a new address. The JSON body is built before the connectivity check, then the loading
     * dialog and the timeout start and the request is queued.
     */
    private void addNewAddress() {
        // setAddressEntity returns null if building the JSON throws a JSONException.
        RequestBody address = setAddressEntity();
        if (Dialogs.isConnectedDialog(AddNewAddress.this, false)) {
            if (loading != null)
                loading.dismiss();
            loading = Dialogs.initLoadingDialog(AddNewAddress.this);
            loading.show();
            handler.postDelayed(runnable, 15000);
            apiService.addNewAddress(address).enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    // The timeout is removed first so it cannot fire a second error after a real
                    // response has arrived.
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            setResult(Activity.RESULT_OK);
                            AddNewAddress.this.finish();
                        } else {
                            // A body reporting failure shows the code and message of the first
                            // entry in its error list.
                            ErrorUtils.showErrorDialog(new WeakReference<Activity>(AddNewAddress.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        // With no body, the raw response goes to ErrorUtils.parseError, which
                        // reads the error from the response.
                        ErrorUtils.parseError(response, new WeakReference<Activity>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    UtilityHelper.showToast(AddNewAddress.this, AddNewAddress.this.getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * Same flow as addNewAddress but calls the update endpoint. Because isEdit is true, the JSON
     * also carries the address Id.
     */
    private void updateAddress() {
        RequestBody address = setAddressEntity();
        if (Dialogs.isConnectedDialog(AddNewAddress.this, false)) {
            if (loading != null)
                loading.dismiss();
            loading = Dialogs.initLoadingDialog(AddNewAddress.this);
            loading.show();
            handler.postDelayed(runnable, 15000);

            apiService.updateAddress(address).enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            setResult(Activity.RESULT_OK);
                            AddNewAddress.this.finish();
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference<Activity>(AddNewAddress.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<Activity>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    Log.e("updateAddress", "onFailure =" + t.getMessage());
                    UtilityHelper.showToast(AddNewAddress.this, AddNewAddress.this.getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * Set only by getIntentData, when the launching intent has an "Edit" extra.
     */
    private boolean isEdit = false;
    /**
     * Server id of the address being edited. It stays -1 in add mode and is then left out of the
     * JSON.
     */
    private int Id = -1;
    /**
     * Kept apart from AreaId because AreaId is reset to -1 on every city selection. This value
     * survives until the area list loads and is used to preselect the saved area.
     */
    private int IntentAreaId = -1;

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("Edit")) {
            isEdit = true;
            // The saved text fills both the read-only label and the editable details field.
            AddressTextView.setText(intent.getStringExtra("Details"));
            addressDetails.setText(intent.getStringExtra("Details"));
            Id = intent.getIntExtra("Id", -1);
            latitude = intent.getStringExtra("Latitude");
            longitude = intent.getStringExtra("Longitude");
            // The building number is skipped when it is empty or the literal text "null", leaving
            // the field blank.
            if (!intent.getStringExtra("BuildingNumber").matches("") && !intent.getStringExtra("BuildingNumber").equals("null"))
                BuildingNom.setText(intent.getStringExtra("BuildingNumber"));
            String name = intent.getStringExtra("Name");
            if (name != null) {
                // The saved name is compared with the home and office labels in both Arabic and
                // English, so a label saved in one language still matches in the other. Any other
                // name selects "other" and restores the custom text. A null name leaves home
                // checked from setEvents.
                if (UtilityHelper.getStringByLocal(AddNewAddress.this, R.string.AddressHome_st, "ar").equals(name) || UtilityHelper.getStringByLocal(AddNewAddress.this, R.string.AddressHome_st, "en").equals(name)) {
                    addressLabelRG.check(R.id.homeRB);
                } else if (UtilityHelper.getStringByLocal(AddNewAddress.this, R.string.AddressOffice_st, "ar").equals(name) || UtilityHelper.getStringByLocal(AddNewAddress.this, R.string.AddressOffice_st, "en").equals(name)) {
                    addressLabelRG.check(R.id.officeRB);
                } else {
                    addressLabelRG.check(R.id.otherRB);
                    addressName.setText(intent.getStringExtra("Name"));
                }
            }

            // Read here and matched later in seCityAdapterList, where the city list arrives
            // asynchronously.
            CityId = intent.getIntExtra("CityId", -1);
            IntentAreaId = intent.getIntExtra("AreaId", -1);
            saveButton.setText(getResources().getString(R.string.Update_st));
            // Runs after initUI has set up the toolbar, so the title switches from the add text to
            // the update text.
            getSupportActionBar().setTitle(getResources().getString(R.string.UpdateAddress_st));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_PICKER_REQUEST) {
            // A cancelled map screen leaves the earlier coordinates and text unchanged.
            if (resultCode == Activity.RESULT_OK) {
                latitude = data.getStringExtra("Latitude");
                longitude = data.getStringExtra("Longitude");
                // The returned address overwrites both the label and the details field, including
                // anything the user had typed there.
                String place = data.getStringExtra("GlobalAddress");
                addressDetails.setText(place);
                AddressTextView.setText(place);
            }
        }
    }

    private void initUI() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler receives
        // uncaught exceptions from every thread, not only this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AddNewAddress.class, "AddNewAddress"));
        setContentView(R.layout.activity_add_new_address);

        initControls();

        // The arrow is mirrored for Arabic and not mirrored for English. Any other or null
        // language leaves the drawable's default.
        materialMenu = new MaterialMenuDrawable(AddNewAddress.this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.AddNewAddress_st, null);

        // Finishing here sets no result, so the caller gets Activity.RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNewAddress.this.finish();
            }
        });
    }

    private void initControls() {
        addressName = (EditText) findViewById(R.id.addressName);
        addressDetails = (EditText) findViewById(R.id.addressDetails);
        CitySpinner = (MaterialSpinner) findViewById(R.id.CitySpinner);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        saveButton = (Button) findViewById(R.id.saveButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        AddressTextView = (TextView) findViewById(R.id.AddressTextView);
        MapImageView = (ImageView) findViewById(R.id.MapImageView);
        BuildingNom = (EditText) findViewById(R.id.BuildingNom);
        deleteAddress = (TextView) findViewById(R.id.deleteAddress);

        UtilityHelper.tintWidget(addressName, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(addressDetails, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(BuildingNom, UiConstants.Colors.colorBlack);

        addressLabelRG = (RadioGroup) findViewById(R.id.addressLabelRG);
        homeRB = (AppCompatRadioButton) findViewById(R.id.homeRB);
        officeRB = (AppCompatRadioButton) findViewById(R.id.officeRB);
        otherRB = (AppCompatRadioButton) findViewById(R.id.otherRB);

        // Characters typed into the building number are limited by the filter UtilityHelper
        // supplies.
        BuildingNom.setFilters(new InputFilter[]{UtilityHelper.getEditTextFilterENARWithNumbers()});

        AreaSpinner = (MaterialSpinner) findViewById(R.id.AreaSpinner);
    }

    /**
     * Labels for the city spinner. Index 0 is a placeholder, so spinner position p maps to city
     * list index p - 1.
     */
    private ArrayList<String> cityNames = new ArrayList<>();

    /**
     * Loads the cities for a fixed country id under the shared loading dialog and timeout. Success
     * fills the spinner; the other outcomes show an error dialog or a toast.
     */
    private void initCitySpinner() {
        if (Dialogs.isConnectedDialog(AddNewAddress.this, true)) {
            if (loading != null)
                loading.dismiss();
            loading = Dialogs.initLoadingDialog(AddNewAddress.this);
            loading.show();
            handler.postDelayed(runnable, 15000);

            apiService.getCitiesByCountryId("113").enqueue(new Callback<CityItems>() {
                @Override
                public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    if (response.body() != null) {
                        cityItems = response.body();
                        // An empty or missing city list is handled as an error and shows the first
                        // entry of the error list, or the generic error when there is none.
                        if (cityItems.getIsSucceeded() && cityItems.getCitiesList() != null && cityItems.getCitiesList().size() > 0) {
                            seCityAdapterList();
                        } else if (cityItems.getErrors() == null || cityItems.getErrors().isEmpty()) {
                            ErrorUtils.showErrorDialog(new WeakReference<Activity>(AddNewAddress.this), 9001, null);
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference<Activity>(AddNewAddress.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<Activity>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<CityItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    UtilityHelper.showToast(AddNewAddress.this, AddNewAddress.this.getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * -1 means no city is chosen. validateControls blocks saving until a real city is selected.
     */
    private int CityId = -1;

    /**
     * Builds the spinner labels from the city list and puts the placeholder at 0. For example,
     * cities A (id 7) and B (id 9) give [City, A, B]; selecting position 2 reads list index 1 and
     * sets CityId to 9.
     */
    private void seCityAdapterList() {
        if (cityItems.getCitiesList() != null) {
            if (cityNames != null)
                cityNames.clear();
            int cLen = cityItems.getCitiesList().size();
            for (int i = 0; i < cLen; i++) {
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }
            cityNames.add(0, AddNewAddress.this.getResources().getString(R.string.City_st));
            setSpinner(cityNames, CitySpinner);
            CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A change of city always clears the area, so an area belonging to the
                    // previous city can never be submitted.
                    AreaId = -1;
                    // Position -1 and the placeholder at 0 both mean no city: CityId is cleared
                    // and the area spinner goes back to its first entry.
                    if (position == -1) {
                        CityId = -1;
                        AreaSpinner.setSelection(0);
                    } else if (position == 0) {
                        CityId = -1;
                        AreaSpinner.setSelection(0);
                    } else {
                        // The lookup uses the spinner's current position minus one to skip the
                        // placeholder, then requests that city's areas.
                        CityId = cityItems.getCitiesList().get(CitySpinner.getSelectedItemPosition() - 1).getId();
                        getAreaByCityId();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    AreaId = -1;
                    AreaSpinner.setSelection(0);
                    CityId = -1;
                }
            });

            // In edit mode the city whose id matches the intent's CityId is selected at i + 1
            // because of the placeholder. The selection listener then loads its areas. With no
            // match, the placeholder stays selected.
            if (isEdit) {
                for (int i = 0; i < cityItems.getCitiesList().size(); i++) {
                    if (CityId == cityItems.getCitiesList().get(i).getId()) {
                        CitySpinner.setSelection(i + 1);
                        break;
                    }
                }
            } else {
                CitySpinner.setSelection(0);
                // A size of 2 means the placeholder plus a single city, so that city is selected
                // automatically.
                if (cityNames.size() == 2)
                    CitySpinner.setSelection(1);
            }
        }
    }

    /**
     * Area labels use the same layout as cityNames: placeholder at 0, area list index p - 1 at
     * position p.
     */
    private ArrayList<String> areaNames = new ArrayList<>();
    /**
     * -1 means no area is chosen. It is reset on every city change and required by
     * validateControls.
     */
    private int AreaId = -1;

    /**
     * Requests the delivery areas for the current CityId under the shared loading dialog and
     * timeout.
     */
    private void getAreaByCityId() {
        if (Dialogs.isConnectedDialog(AddNewAddress.this, true)) {
            if (loading != null)
                loading.dismiss();
            loading = Dialogs.initLoadingDialog(AddNewAddress.this);
            loading.show();
            handler.postDelayed(runnable, 15000);

            apiService.getDeliveryAreasByCityId(CityId).enqueue(new Callback<AreaItems>() {
                @Override
                public void onResponse(Call<AreaItems> call, Response<AreaItems> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    if (response.body() != null) {
                        areaItems = response.body();
                        // A body reporting failure with an empty or missing error list shows
                        // nothing beyond closing the dialog.
                        if (areaItems.getIsSucceeded()) {
                            seAreaAdapterList();
                        } else if(response.body().getErrors() != null && response.body().getErrors().size()>0){
                            ErrorUtils.showErrorDialog(new WeakReference<Activity>(AddNewAddress.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<Activity>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<AreaItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    UtilityHelper.showToast(AddNewAddress.this, AddNewAddress.this.getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * Rebuilds the area spinner for the newly loaded areas and reattaches its listener.
     */
    private void seAreaAdapterList() {
        // With no areas, the labels are reduced to the placeholder and position 0 is selected.
        // AreaId stays -1 from the city change, so saving stays blocked.
        if (areaItems.getAreasList() == null || areaItems.getAreasList().size() <= 0) {
            if (areaNames != null)
                areaNames.clear();
            areaNames.add(0, AddNewAddress.this.getResources().getString(R.string.Aria_st));
            AreaSpinner.setSelection(0);
            return;
        }

        if (areaNames != null)
            areaNames.clear();
        int cLen = areaItems.getAreasList().size();
        for (int i = 0; i < cLen; i++) {
            areaNames.add(areaItems.getAreasList().get(i).getName());
        }
        areaNames.add(0, AddNewAddress.this.getResources().getString(R.string.Aria_st));

        setSpinner(areaNames, AreaSpinner);

        AreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == -1) {
                    AreaId = -1;
                } else if (position == 0) {
                    AreaId = -1;
                } else {
                    // Skips the placeholder: position 3 reads area list index 2.
                    AreaId = areaItems.getAreasList().get(AreaSpinner.getSelectedItemPosition() - 1).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AreaId = -1;
            }
        });

        // In edit mode the saved area from the intent is preselected at i + 1. In add mode a
        // single area (list size 2 with the placeholder) is chosen automatically.
        if (isEdit) {
            for (int i = 0; i < areaItems.getAreasList().size(); i++) {
                if (IntentAreaId == areaItems.getAreasList().get(i).getId()) {
                    AreaSpinner.setSelection(i + 1);
                    break;
                }
            }
        } else {
            AreaSpinner.setSelection(0);
            if (areaNames.size() == 2)
                AreaSpinner.setSelection(1);
        }
    }

    /**
     * Wraps the label list in a fresh ArrayAdapter with the app's item layouts. setError(null)
     * clears any error text the spinner showed.
     */
    private void setSpinner(ArrayList<String> names, MaterialSpinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddNewAddress.this, R.layout.spinner_item2, names);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setError(null);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shakes the offending view
     * and scrolls to it. The order is location, details length, city, area, then the custom name.
     * A form with coordinates, 12 characters of details, a city and no area stops at the area
     * check.
     */
    private boolean validateControls() {
        addressName.setError(null);
        addressDetails.setError(null);

        addressName.clearFocus();
        addressDetails.clearFocus();

        // Coordinates are checked first because the map icon sits at the top. The scroll is posted
        // so it runs after the current UI work.
        if (latitude.matches("") || longitude.matches("")) {
            YoYo.with(Techniques.Shake).playOn(MapImageView);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollview.scrollTo(0, 0);
                }
            });

            return false;
        }

        // After trimming, details need at least 10 characters; for example "Street 5" has 8 and
        // fails.
        if (addressDetails.getText().toString().trim().length() < 10) {
            addressDetails.setError(getResources().getString(R.string.minumumAdressDeatialsChar_st));
            YoYo.with(Techniques.Shake).playOn(addressDetails);
            focusOnView(addressDetails);
            addressDetails.requestFocus();
            return false;
        }

        if (CityId == -1) {
            YoYo.with(Techniques.Shake).playOn(CitySpinner);
            focusOnView(CitySpinner);
            return false;
        }

        if (AreaId == -1) {
            YoYo.with(Techniques.Shake).playOn(AreaSpinner);
            focusOnView(AreaSpinner);
            return false;
        }

        // The name length is enforced only for "other", since home and office fill the name
        // themselves.
        if (otherRB.isChecked() && addressName.getText().toString().trim().length() < 3) {
            addressName.setError(getResources().getString(R.string.minumumAdressChar_st));
            YoYo.with(Techniques.Shake).playOn(addressName);
            focusOnView(addressName);
            addressName.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Posts a scroll to the view's bottom edge, measured within its parent, so it runs after any
     * pending layout change such as the error text appearing.
     */
    private void focusOnView(final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Builds the JSON body from the form. Id is included only in edit mode and BuildingNumber only
     * when it is not blank. Coordinates are sent as the strings received from the map or the
     * intent.
     */
    private RequestBody setAddressEntity() {
        try {
            JSONObject jsonParams = new JSONObject();
            if (isEdit)
                jsonParams.put("Id", Id);
            jsonParams.put("Address", addressDetails.getText().toString().trim());
            jsonParams.put("Name", addressName.getText().toString().trim());
            jsonParams.put("CityId", CityId);
            jsonParams.put("AreaId", AreaId);
            if (BuildingNom.getText().toString().trim().length() > 0)
                jsonParams.put("BuildingNumber", BuildingNom.getText().toString().trim());
            jsonParams.put("Latitude", latitude);
            jsonParams.put("Longitude", longitude);

            // OkHttp's create(String, MediaType) encodes the JSON text as UTF-8 with the given
            // content type.
            return RequestBody.create(jsonParams.toString(), MediaType.parse("application/json; charset=utf-8"));

        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
