/*
 * Shows the settings screen. Three buttons open InfoActivity with different integer codes, and a
 * premium row opens BillingActivity. A BillingManager created in onViewCreated decides whether
 * that row is visible. onDestroy ends the connection of that same manager, so premiumHelper is set
 * only in onViewCreated and read again in onDestroy.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.billing.BillingManager;

import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.activity.BillingActivity;
import com.quasaza.gokuno.majuos.activity.InfoActivity;

public class SettingsFragment extends Fragment {

    public BillingManager premiumHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Each view gets a new BillingManager, and onDestroy() ends its connection.
        premiumHelper = new BillingManager(getActivity());

        Button privacyPolicy = view.findViewById(R.id.btn_privacy_policy);
        Button termsOfUse = view.findViewById(R.id.btn_terms_of_use);
        Button help = view.findViewById(R.id.btn_help);
        LinearLayout premium = view.findViewById(R.id.btn_premium);

        // Subscribers get INVISIBLE rather than GONE, so the hidden premium row still occupies its
        // space in the layout.
        if(premiumHelper.isSubscribed())
            premium.setVisibility(View.INVISIBLE);
        else
            premium.setVisibility(View.VISIBLE);

        // The info buttons differ only in the integer passed to InfoActivity.launch: 2 for privacy
        // policy, 3 for terms of use and 1 for help.
        privacyPolicy.setOnClickListener(v -> InfoActivity.launch(getActivity(), 2));

        termsOfUse.setOnClickListener(v -> InfoActivity.launch(getActivity(), 3));

        help.setOnClickListener(v -> InfoActivity.launch(getActivity(), 1));

        premium.setOnClickListener(v -> BillingActivity.launch(getActivity(), false));
    }

    // Lifecycle teardown: releases the billing connection.
    @Override
    public void onDestroy() {
        super.onDestroy();
        premiumHelper.endConnection();
    }
}
