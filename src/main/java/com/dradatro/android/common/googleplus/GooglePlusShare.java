package com.dradatro.android.common.googleplus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.ShareCompat;

import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;

public class GooglePlusShare {

	/**
	 * Returns false when Google+ is not installed, because the intent is pinned to its package.
	 * The shared text is message, a blank line, then URL. The caller's onActivityResult sees
	 * request code 101.
	 */
	public static boolean shareToGooglePlus(Activity activity, SocialMediaPostResponse response) {
		Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
				.setText(response.getMessage() + "\n\n" + response.getUrl())
				.setType("text/plain")
				.getIntent()
				// this line limits share intent to Google+, if it is not installed, then the exception below will be thrown
				.setPackage("com.google.android.apps.plus");
		boolean startSucceeded = false;
		try {
			activity.startActivityForResult(shareIntent, 101);
			startSucceeded = true;
		} catch (ActivityNotFoundException e) {
			// nothing to do here
			// share intent was created with Google+ package limit and this exception is thrown when no Google+ package is installed
		}
		return startSucceeded;
	}
}
