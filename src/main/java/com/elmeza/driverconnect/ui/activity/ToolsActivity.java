package com.elmeza.driverconnect.ui.activity;

import android.os.Bundle;

import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.ui.fragment.LoanCalculatorFragment;

/**
 * The Tools screen, titled by the Tools module: it holds the loan calculator.
 */
public class ToolsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container_activity);
		// The title comes from the module named "Tools", not from a string resource.
		setActionBarTitle(APP.getModuleTitle("Tools"));
		// This runs only on first creation; a recreate restores the calculator fragment.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, LoanCalculatorFragment.newInstance())
					.commit();
	}
}
