/*
 * Phone host for AdditionalUserInfoFragment: it puts the fragment into the shared container layout
 * and closes when the fragment reports the vehicle prepop as canceled.
 */
package com.elmeza.driverconnect.ui.activity;

import android.os.Bundle;

import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.ui.fragment.AdditionalUserInfoFragment;

/**
 * Holds AdditionalUserInfoFragment on phones, after an account is created.
 */
public class AdditionalUserInfoActivity extends BaseActivity implements AdditionalUserInfoFragment.VehiclePrepopHost {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container_activity);
		setActionBarTitle(getString(R.string.additional_info_title));
		// Only on a first creation; after recreation the fragment manager restores the fragment,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, AdditionalUserInfoFragment.newInstance())
					.commit();
	}

	@Override
	public void onVehiclePrepopCanceled() {
		finish();
	}
}
