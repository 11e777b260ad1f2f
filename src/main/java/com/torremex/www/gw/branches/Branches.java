/*
 * Lists the merchant's branches. onViewCreated first sets the tap handler, then requests the
 * branches and sets an adapter over them when they arrive. The tap handler reads the tapped branch
 * back from that adapter and opens BranchDetails with its name and id.
 */
package com.torremex.www.gw.branches;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.torremex.www.gw.R;
import com.torremex.www.gw.adapters.CheckInAllBranchesAdapter;
import com.torremex.www.gw.items.BranchesLocation;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;

/** Master's second tab: the merchant's branches; a tap opens the branch's details. */
public class Branches extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.branches_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.listViewAllBranches);
        // Set before the request so that it is ready whenever the adapter appears.
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // The adapter holds Branch objects, which is why this cast holds.
            BranchesLocation.Branch branch = (BranchesLocation.Branch) parent.getItemAtPosition(position);
            Intent intent = new Intent(getActivity(), BranchDetails.class);
            intent.putExtra("Title", branch.getName());
            // A null id becomes 0, so the extra is always an int for BranchDetails' getIntExtra.
            intent.putExtra("id", branch.getId() != null ? branch.getId() : 0);
            startActivity(intent);
        });

        // Requested on every view creation, with no connectivity check.
        RetrofitClient.getClient().create(CommonAPI.class).getMerchantBranches(1).enqueue(new ServerAnswer<BranchesLocation>(getActivity(), null) {
            @Override
            protected boolean onAnswer() {
                // False once the fragment is detached, because getActivity is then null and the
                // adapter could not be built.
                return isAdded();
            }

            @Override
            public void onSucceeded(BranchesLocation body) {
                // Either level of the reply may be null; in that case the list stays empty.
                if (body.getBranches() != null && body.getBranches().getAllBranches() != null)
                    listView.setAdapter(new CheckInAllBranchesAdapter(getActivity(), R.layout.home_branches_items,
                            body.getBranches().getAllBranches()));
            }
        });
    }
}
