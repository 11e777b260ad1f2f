package com.torremex.www.gw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torremex.www.gw.items.PointsItems;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.ErrorUtils;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.UtilityHelper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The customer's loyalty points, as the server counts them. */
public class LoyaltyFragment extends Fragment {

    private TextView pointsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pointsText = (TextView) inflater.inflate(R.layout.loyalty_fragment, container, false);
        getData();
        return pointsText;
    }

    /** Loads the points again (also after a branch rating). */
    public void getData() {
        RetrofitClient.getClient().create(CommonAPI.class).getCustomerPoints().enqueue(new Callback<PointsItems>() {
            @Override
            public void onResponse(Call<PointsItems> call, Response<PointsItems> response) {
                if (pointsText == null || !isAdded())
                    return;
                PointsItems body = response.body();
                if (body == null)
                    ErrorUtils.parseError(response, new WeakReference<>(getActivity()));
                else if (!body.getIsSucceeded())
                    ErrorUtils.showErrorDialog(new WeakReference<>(getActivity()), body.getErrors().get(0).getErrorCode(), body.getErrors().get(0).getErrorMessage());
                else if (body.getData() != null)
                    pointsText.setText(getString(R.string.YourPoints_st, body.getData().getTotalPoints()));
            }

            @Override
            public void onFailure(Call<PointsItems> call, Throwable t) {
                if (isAdded())
                    UtilityHelper.showToast(getActivity(), getString(R.string.SomeWrong_st));
            }
        });
    }
}
