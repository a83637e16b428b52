/*
 * Signs a user in through a GoogleApiClient with the Plus API and SCOPES, reads the account name
 * and profile, then fetches an OAuth token on a background task. Results go to the
 * GooglePlusListener given to connect: onAccountConnected first, then onAuthorized once the token
 * arrives. Connection failures that have a resolution start an activity with request code 9998,
 * and a token fetch that needs consent starts one with code 9999. The host must pass those results
 * to handleActivityResult, which reconnects or retries the fetch. Birthday and image URL are kept
 * in fields and exposed through getters.
 */
package com.dradatro.android.common.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GooglePlusHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Added one by one to the client, and also joined into "oauth2:" plus the entries separated by
	 * spaces for the token request.
	 */
	public static final String[] SCOPES = {
			"https://www.googleapis.com/auth/plus.login",
			Scopes.PROFILE,
			"https://www.googleapis.com/auth/userinfo.profile",
			"https://www.googleapis.com/auth/userinfo.email"
	};
	protected GoogleApiClient client;
	protected Activity activity;
	protected GooglePlusListener listener;
	/**
	 * True while a resolution activity is open; onConnectionFailed ignores further failures until
	 * handleActivityResult clears it for code 9998.
	 */
	protected boolean resolving;

	private String accountName = null;
	private String personId = null;
	private String token = null;
	private String birthday = null;
	private String imageUrl = null;

	public GooglePlusHelper(Activity activity) {
		this.activity = activity;
		// The client is built once per helper; createClientBuilder is protected so a subclass can
		// change the builder.
		client = createClientBuilder(activity).build();
	}

	protected GoogleApiClient.Builder createClientBuilder(Context context) {
		Plus.PlusOptions options = new Plus.PlusOptions.Builder()
				.addActivityTypes("http://schemas.google.com/AddActivity")
				.build();

		GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(context)
				.addApi(Plus.API, options)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);

		for (String scope : SCOPES) {
			clientBuilder.addScope(new Scope(scope));
		}
		return clientBuilder;
	}

	/**
	 * An already connected client is disconnected first, so onConnected runs again and the new
	 * listener gets fresh notifications.
	 */
	public void connect(GooglePlusListener googlePlusListener) {
		this.listener = googlePlusListener;
		if (client.isConnected()) {
			client.disconnect();
		}
		client.connect();
	}


	public void revokeToken() {
		// Uses the last token stored by TokenFetchTask, which is null before any fetch succeeds.
		GoogleAuthUtil.invalidateToken(this.activity, this.token);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		accountName = Plus.AccountApi.getAccountName(client);

		// Without a current person, the listener gets onError and no token fetch starts.
		Person person = Plus.PeopleApi.getCurrentPerson(client);
		if (person != null) {
			personId = person.getId();
			if (person.hasBirthday()) {
				birthday = person.getBirthday();
			}
			if (person.hasImage()) {
				// request a larger version of the profile image
				imageUrl = person.getImage().getUrl().replace("sz=50", "sz=480");
			}

			// Listener order: onAccountConnected now, then onAuthorized later from the token task's
			// onPostExecute.
			notifyConnected(accountName, personId);
			new TokenFetchTask(this.activity).execute();
		} else {
			notifyError(new IllegalStateException("Couldn't get current person"));
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once whatever the suspension cause is.
		client.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!resolving) {
			// With no resolution the listener gets onFailure; if the resolution intent cannot be
			// sent, the client simply retries connect.
			if (result.hasResolution()) {
				try {
					resolving = true;
					result.startResolutionForResult(this.activity, 9998);
				} catch (IntentSender.SendIntentException e) {
					client.connect();
				}
			} else {
				notifyFailure();
			}
		}
	}

	public void handleActivityResult(int requestCode, int responseCode, Intent intent) {
		switch (requestCode) {
			case 9998:
				Log.d("GoogleApp", "onActivityResult, REQUEST_CODE_RESOLVE_ERR " + responseCode);
				resolving = false;
				// Only a successful resolution leads to a reconnect; any other result code ends in
				// onResolutionFailed.
				if (responseCode == Activity.RESULT_OK) {
					// we might already be resolved
					if (!client.isConnecting() && !client.isConnected()) {
						client.connect();
					}
				} else {
					notifyResolutionFailed();
				}
				break;

			// TokenFetchTask raises this code when the user must grant consent. The fetch is
			// retried only when consent was given.
			case 9999:
				Log.d("GoogleApp", "onActivityResult, REQUEST_CODE_AUTH_ERR " + responseCode);
				if (responseCode == Activity.RESULT_OK) {
					// we are back from auth dialog, let's do a new request
					new TokenFetchTask(this.activity).execute();
				} else {
					notifyResolutionFailed();
				}
				break;
		}
	}

	private class TokenFetchTask extends AsyncTask<Object, Void, String> {

		/**
		 * Set in the background and read in onPostExecute to choose between onAuthorized and
		 * onError.
		 */
		private Exception lastException;

		/**
		 * The argument is ignored; the task uses the outer activity and accountName.
		 */
		public TokenFetchTask(Context appContext) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			String accessToken = null;
			Bundle extra = new Bundle();
			// Passed to GoogleAuthUtil.getToken as extra options.
			extra.putBoolean("suppressProgressScreen", true);
			try {
				String scopes = "oauth2:" + TextUtils.join(" ", SCOPES);
				accessToken = GoogleAuthUtil.getToken(activity, accountName, scopes, extra);
			} catch (UserRecoverableAuthException e) {
				// On the consent path the token and lastException both stay null, so onPostExecute
				// notifies nothing; the retry comes from handleActivityResult with code 9999.
				activity.startActivityForResult(e.getIntent(), 9999);
			} catch (IOException e) {
				lastException = e;
			} catch (GoogleAuthException e) {
				lastException = e;
			} catch (Exception e) {
				lastException = e;
			}
			return accessToken;
		}

		@Override
		protected void onPostExecute(String tokenVal) {
			super.onPostExecute(tokenVal);
			// Overwrites the stored token even with null, so revokeToken then uses null.
			token = tokenVal;
			if (token != null) {
				notifyAuthorized(accountName, personId, token);
			} else if (lastException != null) {
				notifyError(lastException);
			}
		}
	}

	public interface GooglePlusListener {
		public void onAccountConnected(String userName, String personId);

		public void onAuthorized(String userName, String personId, String tokenId);

		public void onError(Exception e);

		public void onFailure();

		public void onResolutionFailed();
	}

	public String getBirthday() {
		return this.birthday;
	}
	/**
	 * Returns 0 when there is no birthday or parsing fails. A year-less "0000-11-08" with
	 * targetYear Y becomes "Y-11-08", parsed as midnight in the device's default time zone.
	 */
	public long getBirthdayMillis(int targetYear) {
		long ret = 0;
		if (this.hasBirthday()) {
			try {
				// a birthday without year (e.g. 0000-11-08) gets the given year
				String birthday = getBirthday().replace("0000-", targetYear + "-");

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date bithdayDate = sdf.parse(birthday);
				ret = bithdayDate.getTime();
			} catch (Exception e) {
				Log.w("GoogleApp", "Failed to parse G+ birthday: " + this.getBirthday());
			}
		}
		return ret;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public boolean hasBirthday() {
		return !TextUtils.isEmpty(this.birthday);
	}

	/**
	 * Only a non-empty birthday whose year is not "0000" counts as full.
	 */
	public boolean hasFullBirthday() {
		// a birthday without year is returned like 0000-11-08
		return !TextUtils.isEmpty(this.birthday) && !this.birthday.startsWith("0000-");
	}

	/**
	 * Each notify helper skips silently when no listener has been set through connect.
	 */
	private void notifyConnected(String userName, String personId) {
		if (this.listener != null) {
			this.listener.onAccountConnected(userName, personId);
		}
	}

	private void notifyAuthorized(String userName, String personId, String tokenId) {
		if (this.listener != null) {
			this.listener.onAuthorized(userName, personId, tokenId);
		}
	}

	private void notifyFailure() {
		if (this.listener != null) {
			this.listener.onFailure();
		}
	}

	private void notifyResolutionFailed() {
		if (this.listener != null) {
			this.listener.onResolutionFailed();
		}
	}

	private void notifyError(Exception e) {
		if (this.listener != null) {
			this.listener.onError(e);
		}
	}
}
