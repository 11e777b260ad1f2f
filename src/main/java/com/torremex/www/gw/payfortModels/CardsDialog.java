/*
 * Shows the customer's saved cards from an order model in a dialog that can't be cancelled, and
 * reports the choice to an OnOrderDialogClickListener. Picking a card passes its reference id, the
 * add button passes null, and the close icon reports a cancel; each then dismisses, but only when
 * a listener exists. Deleting a card calls the card delete endpoint, removes the card from the
 * model's list on success and redraws the list. The adapter shares that list, so removals there
 * are what it displays.
 */
package com.torremex.www.gw.payfortModels;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.gw.R;
import com.torremex.www.gw.items.DataResponse;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.UtilityHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardsDialog extends Dialog implements CardsAdapter.cardsCallback {
    private RecyclerView cardsRecyclerView;
    private CardsAdapter cardsAdapter;
    private Context context;
    private Button addNewCardButton;
    private OnOrderDialogClickListener listener;
    private ProgressBar progressBar;
    private AddOrderPayfortModel addOrderPayfortModel;
    private ImageView ExitDialog;
    private TextView emptyText;

    public CardsDialog(@NonNull Context context, AddOrderPayfortModel addOrderPayfortModel, OnOrderDialogClickListener listener) {
        super(context);
        this.context = context;
        this.addOrderPayfortModel = addOrderPayfortModel;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps don't close it; only the listener-driven actions below
        // dismiss it.
        setCancelable(false);
        setContentView(R.layout.cards_dialog);
        // Drops the default dialog window background so only the layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Views must be bound before setUI and dialogEvents use them.
        initControlors();
        setUI();
        dialogEvents();
    }

    private void setUI() {
        setCardsAdapterList();
    }

    /**
     * The first call builds the adapter. Later calls, after a delete, only notify it, while the
     * layout manager, animator and listener are set again. With no cards left, the list is hidden
     * and the empty text shown.
     */
    private void setCardsAdapterList() {
        if (addOrderPayfortModel.getCustomerPaymentCardInfos() != null && addOrderPayfortModel.getCustomerPaymentCardInfos().size() > 0) {
            int screenWidth = UtilityHelper.getScreenWidth();
            if (cardsAdapter == null)
                cardsAdapter = new CardsAdapter(addOrderPayfortModel.getCustomerPaymentCardInfos(), context, screenWidth);
            else
                cardsAdapter.notifyDataSetChanged();
            cardsAdapter.setListener(this);
            LinearLayoutManager storesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            cardsRecyclerView.setLayoutManager(storesLayoutManager);
            cardsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            cardsRecyclerView.setAdapter(cardsAdapter);
        } else {
            cardsRecyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }


    private void dialogEvents() {

        addNewCardButton.setOnClickListener(v -> {
            if (listener != null) {
                // A null reference marks that no saved card was picked.
                listener.OrderDialogClick(addOrderPayfortModel, null);
                dismiss();
            }
        });

        ExitDialog.setOnClickListener(v -> {
            if (listener != null) {
                listener.OrderDialogClickCancel(addOrderPayfortModel, null);
                dismiss();
            }
        });
    }

    private void initControlors() {
        addNewCardButton = (Button) findViewById(R.id.addNewCardButton);
        cardsRecyclerView = (RecyclerView) findViewById(R.id.cardsRecyclerView);
        emptyText = (TextView) findViewById(R.id.emptyText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ExitDialog = (ImageView) findViewById(R.id.ExitDialog);
        // Tints the loading spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClickCard(int postion) {
        if (listener != null) {
            // postion indexes the model's list, which the adapter displays directly.
            listener.OrderDialogClick(addOrderPayfortModel, addOrderPayfortModel.getCustomerPaymentCardInfos().get(postion).getCardReferenceId());
            dismiss();
        }
    }

    @Override
    public void onClickDeleteCard(int postion) {
        // The spinner stays visible until the request returns or fails.
        progressBar.setVisibility(View.VISIBLE);
        CommonAPI commonAPI = RetrofitClient.getClient().create(CommonAPI.class);
        // Captured now, since the list may shift before the response arrives.
        CustomerPaymentCardInfo card = addOrderPayfortModel.getCustomerPaymentCardInfos().get(postion);
        commonAPI.deleteCardPayment(card.getCardReferenceId()).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                progressBar.setVisibility(View.GONE);
                // A non-success status, an empty body and a reported failure all end with the same
                // generic message and leave the list unchanged.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            // Removes the card that was tapped, wherever earlier deletes have moved
                            // it, then refreshes the list or the empty state.
                            addOrderPayfortModel.getCustomerPaymentCardInfos().remove(card);
                            setCardsAdapterList();
                        } else
                            UtilityHelper.showToast(context, context.getResources().getString(R.string.SomeWrong_st));
                    } else
                        UtilityHelper.showToast(context, context.getResources().getString(R.string.SomeWrong_st));
                } else
                    UtilityHelper.showToast(context, context.getResources().getString(R.string.SomeWrong_st));
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // An IOException from the call gets the no-internet message; any other error gets
                // the generic one.
                if (t instanceof IOException)
                    UtilityHelper.showToast(context, context.getResources().getString(R.string.noIntenetDesc_st));
                else
                    UtilityHelper.showToast(context, context.getResources().getString(R.string.SomeWrong_st));
            }
        });
    }
}
