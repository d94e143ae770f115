/*
 * Handles Google sign-in for the reader through a GoogleApiClient tied to the hosting activity.
 * onActivityCreated must run first: it keeps the activity and builds the client once, when the
 * OAuth client id resource is non-empty, then connects it. onTwitterShare starts the sign-in
 * activity and stores loginCallback. onActivityResult reads the returned account into JSON with
 * authToken, name and profileImageUrl. Connection events either reconnect the client or report
 * errors to the stored loginCallback. The URL and Facebook share operations do nothing here.
 */
package com.ralsavia.reader.k.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.share.FacebookResponseListener;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.share.ShareLifecycleListener;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.share.TwitterResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlatform implements ShareLifecycleListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient apiClient;
	private Activity activity;
	private TwitterResponseListener loginCallback;

	@Override
	public void onTwitterShare(Context context, TwitterResponseListener callback) {
		loginCallback = callback;
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		// The sign-in result comes back in onActivityResult under this same request code, 55664.
		activity.startActivityForResult(signInIntent, 55664);
	}

	@Override
	public void onShareFinished(Context context, ShareFinishedListener callback) {
		// Signs out only when connected; the callback is called in every case when it is not null.
		if ((apiClient != null) && (apiClient.isConnected())) {
			Auth.GoogleSignInApi.signOut(apiClient);
			apiClient.disconnect();
		}

		if (callback != null) {
			callback.onFinished();
		}
	}

	@Override
	public void onGooglePlusShare(Context context, TwitterResponseListener callback) {
		// Only the not-connected case reaches the callback, with an empty JSON object.
		if (!apiClient.isConnected()) {
			callback.onError(new JSONObject());
		}
	}

	@Override
	public void onShareUrl(Context context, String url, ShareResultListener callback) {
	}

	@Override
	public void onFacebookShare(Context context, FacebookResponseListener callback) {
	}

	@Override
	public void onActivityCreated(Activity activity) {
		this.activity = activity;
		String clientId = activity.getString(R.string.google_sso_oauth2);
		if (!TextUtils.isEmpty(clientId)) {
			if (apiClient == null) {
				// Requests an ID token for the client id along with the email address.
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).requestEmail()
					.build();
				// The activity must be a FragmentActivity for auto-management. The client is built
				// once and reused, while connect runs on every onActivityCreated.
				apiClient = new GoogleApiClient.Builder(activity).enableAutoManage((FragmentActivity) activity, this)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			}

			apiClient.connect();
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		this.activity = null;
		if (apiClient != null) {
			apiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// A stored login callback re-runs onGooglePlusShare on connect.
		if (loginCallback != null) {
			onGooglePlusShare(activity, loginCallback);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		switch (cause) {
			case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED: {
				// Only a service disconnect triggers a reconnect; other suspension causes are left
				// alone.
				apiClient.connect();
				break;
			}
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (loginCallback != null) {
			loginCallback.onError(new JSONObject());
			// Cleared so a later connection event cannot report to the same listener again.
			loginCallback = null;
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Results with request code 1 or 2 and RESULT_OK reconnect the client, but only when it is
		// idle.
		if (((requestCode == 1)
				|| (requestCode == 2)) && (resultCode == Activity.RESULT_OK) && (apiClient != null)
				&& !apiClient.isConnected() && !apiClient.isConnecting()) {
			apiClient.connect();
		}

		if ((requestCode == 55664) && (resultCode == Activity.RESULT_OK) && (loginCallback != null)) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount account = result.getSignInAccount();
				if (account != null) {
					String authToken = account.getIdToken();
					// A sign-in without an ID token counts as a failure; all failures here pass
					// null to onError.
					if (TextUtils.isEmpty(authToken)) {
						loginCallback.onError(null);
					} else {
						JSONObject userInfo = new JSONObject();
						try {
							userInfo.put("authToken", authToken);
							userInfo.put("name", account.getDisplayName());
							userInfo.put("profileImageUrl", account.getPhotoUrl());
						} catch (JSONException ex) {
						}
						loginCallback.onSuccess(userInfo);
					}
				} else {
					loginCallback.onError(null);
				}
			} else {
				loginCallback.onError(null);
			}
		} else if ((requestCode == 55664) && (loginCallback != null)) {
			loginCallback.onError(null);
		}
	}

}
