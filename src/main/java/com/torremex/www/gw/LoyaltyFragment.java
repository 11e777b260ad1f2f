/*
 * Shows the customer's point total in a single TextView. The total is requested when the view is
 * made and again whenever another screen calls getData.
 */
package com.torremex.www.gw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torremex.www.gw.items.PointsItems;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;
import com.torremex.www.gw.utils.Dialogs;

/** The customer's loyalty points, as the server counts them. */
public class LoyaltyFragment extends Fragment {

    private TextView pointsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the TextView itself, so the same view is kept, filled and returned.
        pointsText = (TextView) inflater.inflate(R.layout.loyalty_fragment, container, false);
        // When isConnectedDialog returns false nothing is requested, and the text keeps its layout
        // value.
        if (Dialogs.isConnectedDialog(getActivity(), true))
            getData();
        return pointsText;
    }

    /** Loads the points again (also after a branch rating). */
    public void getData() {
        RetrofitClient.getClient().create(CommonAPI.class).getCustomerPoints().enqueue(new ServerAnswer<PointsItems>(getActivity(), null) {
            @Override
            protected boolean onAnswer() {
                // The reply can arrive after the view is gone or the fragment is detached. This
                // returns false then, and onSucceeded needs both the text view and an attached
                // fragment for getString.
                return pointsText != null && isAdded();
            }

            @Override
            public void onSucceeded(PointsItems body) {
                // A reply without data leaves the previous text.
                if (body.getData() != null)
                    pointsText.setText(getString(R.string.YourPoints_st, body.getData().getTotalPoints()));
            }
        });
    }
}
