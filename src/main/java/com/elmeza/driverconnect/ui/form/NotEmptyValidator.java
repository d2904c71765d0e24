/*
 * Form validator that fails on null and on text that is empty once trimmed, so a value of only
 * spaces counts as missing; its message is the app's required-field string.
 */
package com.elmeza.driverconnect.ui.form;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.selbetia.toolkit.ui.form.iM3FormValidator;

public class NotEmptyValidator implements iM3FormValidator {
	@Override
	public boolean isValid(String value) {
		return value != null && value.trim().length() > 0;
	}

	@Override
	public String getMessage() {
		return MainApp.getInstance().getString(R.string.form_error_required);
	}
}
