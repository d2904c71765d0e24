/*
 * Form validator that accepts a value only when it is non-null and, with surrounding spaces
 * trimmed, matches Android's email address pattern. Its error message comes from the app's string
 * resources.
 */
package com.elmeza.driverconnect.ui.form;

import android.util.Patterns;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.selbetia.toolkit.ui.form.iM3FormValidator;

public class EmailValidator implements iM3FormValidator {
	@Override
	public boolean isValid(String value) {
		return value != null && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
	}

	@Override
	public String getMessage() {
		return MainApp.getInstance().getString(R.string.form_error_email);
	}
}
