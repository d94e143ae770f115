/*
 * Connects the reader to Facebook: log in, log out, fetch the current user, share a link through a
 * feed dialog and send app requests through a requests dialog. Logging in opens a new active
 * Session whose changes reach the shared statusCallback. That callback then finishes the pending
 * loginCallback or logoutCallback kept in fields, so each new login or logout replaces the earlier
 * pending one. Both share methods fall back to logging in when no opened session exists, then call
 * themselves again on success. Results go to listeners as JSON objects or strings with a "result"
 * key of "success" or "error".
 */
package com.ralsavia.reader.k.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.share.FacebookResponseListener;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.share.ShareLifecycleListener;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.share.TwitterResponseListener;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.tracking.EventTracker;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file FacebookPlatform.java
 * 
 *       Social Platform implementation allowing user to authenticate on
 *       facebook and interact with the platform
 * 
 */
public class FacebookPlatform implements ShareLifecycleListener {

	/**
	 * The pending login listener, read by statusCallback when the session opens or fails.
	 */
	private TwitterResponseListener loginCallback;
	/**
	 * Called by statusCallback when a session reaches CLOSED.
	 */
	private ShareFinishedListener logoutCallback;
	EventTracker tracker;
	private WebDialog requestDialog;
	/**
	 * Profile picture address; its %s takes the Facebook user id.
	 */
	private final String graphPictureUrlFormat = "http://graph.facebook.com/%s/picture?type=large";

	public FacebookPlatform() {
		Dispatcher.dispatch(this);
	}

	@Override
	public void onTwitterShare(Context context, final TwitterResponseListener _callback) {
		// Fullscreen stays on during login and is turned off by statusCallback once the session
		// opens or fails.
		PPApplication.getInstance().setFullscreen(true);
		loginCallback = _callback;

		Session session = new Session.Builder(context).build();
		Session.setActiveSession(session);
		Session.OpenRequest request = new Session.OpenRequest((Activity) context).setCallback(statusCallback);
		// The permissions come from a comma-separated configuration value; "email,user_likes"
		// becomes two permissions. An empty or missing value leaves the request's default
		// permissions.
		String permissions = PPConfiguration.getInstance().getConfiguration("social-facebook-permissions-list");
		if (!TextUtils.isEmpty(permissions)) {
			request.setPermissions(Arrays.asList(permissions.split(",")));
		}
		session.openForRead(request);
	}

	@Override
	public void onShareFinished(Context context, ShareFinishedListener callback) {
		logoutCallback = callback;
		// With no active or cached session, nothing is closed and the callback is never called.
		Session session = getSession(context);
		if (session != null) {
			// Closing drives the session to CLOSED, where statusCallback calls logoutCallback.
			session.addCallback(statusCallback);
			session.closeAndClearTokenInformation();
		}
	}

	@Override
	public void onGooglePlusShare(Context context, TwitterResponseListener callback) {
		Session session = getSession(context);
		if (session != null) {
			// autoLogin false fetches the user without the timing-detail tracking that a fresh
			// login triggers.
			fetchUser(session, callback, false);
		} else {
			JSONObject result = new JSONObject();
			try {
				result.put("result", "error");
			} catch (JSONException ex) {
			}
			// Errors here carry only "result":"error", with no "error" text.
			callback.onError(result);
		}
	}

	/**
	 * Prefers the active session and otherwise opens one from the token cache; the result may be
	 * null or not yet opened.
	 */
	private Session getSession(Context context) {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = Session.openActiveSessionFromCache(context);
		}
		return session;
	}

	@Override
	public void onShareUrl(final Context context, final String url, final ShareResultListener callback) {
		// An empty Facebook app id resource means Facebook is not configured, so no session is
		// tried.
		if (!TextUtils.isEmpty(context.getString(R.string.facebook_app_id))) {
			Session session = getSession(context);
			if ((session != null) && (session.getState() == SessionState.OPENED)) {
				Bundle params = new Bundle();
				params.putString("link", url);

				// The listener reports the dialog outcome for this URL and tracks successful
				// posts.
				FacebookFeedListener listener = new FacebookFeedListener(callback, url);

				WebDialog feedDialog = new WebDialog.FeedDialogBuilder(context, session, params)
					.setOnCompleteListener(listener).build();
				feedDialog.show();
			} else {
				// Without an open session, logs in and retries the share on success; a failed
				// login is reported to callback.
				onTwitterShare(context, new TwitterResponseListener() {

					@Override
					public void onSuccess(JSONObject jsonUserInfo) {
						onShareUrl(context, url, callback);
					}

					@Override
					public void onError(JSONObject jsonError) {
						callback.onError(jsonError.toString());
					}
				});
			}
		} else {
			callback.onError("Facebook not configured");
		}
	}

	@Override
	public void onFacebookShare(final Context context, final FacebookResponseListener callback) {
		Session session = getSession(context);

		if ((session == null) || (session.getState() != SessionState.OPENED)) {
			// Logs in first and re-enters this method after success; login errors are passed
			// on to callback.
			onTwitterShare(context, new TwitterResponseListener() {

				@Override
				public void onSuccess(JSONObject jsonUserInfo) {
					onFacebookShare(context, callback);
				}

				@Override
				public void onError(JSONObject jsonError) {
					callback.onError(jsonError);
				}
			});
			return;
		}

		Bundle params = new Bundle();
		params.putString("message", PPConfiguration.getInstance().getConfigurationWithDefault(
			"social-invitefriends-message", "Good read"));

		// Kept in a field until a result arrives, and cleared afterwards unless building the JSON
		// fails.
		requestDialog = (new WebDialog.RequestsDialogBuilder(context, session, params))
			.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					try {
						JSONObject jsonResponse = null;
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								// The exception text is inserted into the JSON string as it is.
								String errorResponse = String.format("{\"error\":\"%s\",\"result\":\"error\"}", error.toString());
								jsonResponse = new JSONObject(errorResponse);
								callback.onError(jsonResponse);
							} else {
								String errorResponse = "{\"error\":\"Network error\",\"result\":\"error\"}";
								jsonResponse = new JSONObject(errorResponse);
								callback.onError(jsonResponse);
							}
						} else {
							final String requestId = values.getString("request");
							if (requestId != null) {
								jsonResponse = new JSONObject();
								jsonResponse.put("result", "success");
								jsonResponse.put("requestId", requestId);

								JSONArray recipientIds = new JSONArray();
								// Recipients come back as keys "to[0]", "to[1]" and so on; the
								// loop stops at the first missing index. With "to[0]" and "to[1]"
								// present, the array holds two ids.
								for (int i = 0; values.getString("to[" + i + "]") != null; i++) {
									recipientIds.put(values.getString("to[" + i + "]"));
								}

								jsonResponse.put("to", recipientIds);
								callback.onSuccess(jsonResponse);

								// Tracking runs after the listener has already received the
								// success.
								tracker.trackSearch("facebook", requestId, recipientIds.toString());
							} else {
								String errorResponse = "{\"error\":\"Request canceled\",\"result\":\"error\"}";
								jsonResponse = new JSONObject(errorResponse);
								callback.onError(jsonResponse);
							}
						}

						requestDialog = null;
					} catch (JSONException jsonException) {
					}
				}
			}).build();

		// The dialog window is made fullscreen before it is shown.
		requestDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestDialog.show();
	}

	private void fetchUser(Session session, final TwitterResponseListener callback,
			final boolean autoLogin) {
		// The request runs asynchronously, so the callback fires later on the Graph response.
		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null) {
					String userId = user.getId();
					// For user id "42", the %s in graphPictureUrlFormat is replaced by "42".
					String profileImageUrl = String.format(graphPictureUrlFormat, userId);
					JSONObject info = buildUserInfo(user, profileImageUrl);
					if (autoLogin) {
						// Only logins reached through statusCallback record this tracking detail.
						tracker.trackTimingDetail("facebook", userId, info.toString());
					}
					callback.onSuccess(info);

				} else {
					JSONObject result = new JSONObject();
					try {
						result.put("result", "error");
						result.put("error", "user not found");
					} catch (JSONException ex) {
					}
					callback.onError(result);
				}
			}
		});
	}

	/**
	 * Builds the success object with keys result, platform, name, userId and profileImageUrl. If a
	 * put fails, the error is logged and the partly filled object is returned.
	 */
	private JSONObject buildUserInfo(GraphUser user, String profileImageUrl) {
		JSONObject result = new JSONObject();
		try {
			result.put("result", "success");
			result.put("platform", "facebook");
			result.put("name", user.getName());
			result.put("userId", user.getId());
			result.put("profileImageUrl", profileImageUrl);
		} catch (JSONException ex) {
			Log.d("ReaderApp", "PPFacebookSocialPlatformHelper.getJsonInfoForUserAndImageProfile - " + "Exception during user info creation: ", ex);
		}
		return result;
	}

	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Intermediate states are ignored. Any state not listed is treated as a failed login
			// and reported with the state's name.
			switch (state) {
				case CLOSED:
					if (logoutCallback != null) {
						logoutCallback.onFinished();
					}
					break;

				case OPENED:
					PPApplication.getInstance().setFullscreen(false);
					// A freshly opened session fetches the user and ends the login with
					// loginCallback.
					fetchUser(session, loginCallback, true);
					break;

				case CREATED:
				case CREATED_TOKEN_LOADED:
				case OPENED_TOKEN_UPDATED:
				case OPENING:
					break;

				default:
					PPApplication.getInstance().setFullscreen(false);
					JSONObject errorResult = new JSONObject();
					try {
						errorResult.put("result", "error");
						errorResult.put("error", state.toString());
					} catch (JSONException ex) {
					}
					loginCallback.onError(errorResult);
					break;
			}
		}
	};

	@Override
	public void onActivityCreated(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

}
