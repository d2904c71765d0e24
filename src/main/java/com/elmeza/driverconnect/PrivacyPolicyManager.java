package com.elmeza.driverconnect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elmeza.driverconnect.network.PrivacyPolicyResponse;
import com.elmeza.driverconnect.network.WebServices;

/**
 * The dealer's privacy policy: where it is, and which screens link to it.
 */
public final class PrivacyPolicyManager {
	/**
	 * One manager per process. Its settings start null, and no link shows until loadSettings
	 * succeeds.
	 */
	private static final PrivacyPolicyManager INSTANCE = new PrivacyPolicyManager();

	private PrivacyPolicyResponse mSettings;

	private PrivacyPolicyManager() {
	}

	public static PrivacyPolicyManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the settings from the server; a failed call keeps the ones loaded before.
	 */
	public void loadSettings() {
		// The call runs on the calling thread, so callers keep it off the main thread.
		PrivacyPolicyResponse response = WebServices.getPrivacyPolicy();
		if (response.isSuccessful())
			mSettings = response;
	}

	/**
	 * @return Whether the screen of that key shows the link.
	 */
	public boolean showLink(String key) {
		// False until settings are loaded, when they list no screens, or when the key is not
		// listed. Matching is by exact string.
		return mSettings != null && mSettings.getLinks() != null && mSettings.getLinks().contains(key);
	}

	/**
	 * Shows the link, which opens the policy.
	 */
	public static void setupLink(final Activity activity, View link) {
		link.setVisibility(View.VISIBLE);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read at click time, so settings loaded after the link was set up are
				// used.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTANCE.mSettings.getUrl())));
			}
		});
	}
}
