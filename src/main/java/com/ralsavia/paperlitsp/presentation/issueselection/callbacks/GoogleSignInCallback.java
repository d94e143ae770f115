/*
 * Turns a Google sign-in result into an SSO login request. onSuccess copies the "authToken" value
 * into the "idToken" field of a new JSON payload and sends it to the presenter with the
 * "oauth2/google" type. onError passes the error JSON as text, or null, to the presenter's message
 * display.
 */
package com.ralsavia.paperlitsp.presentation.issueselection.callbacks;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.reader.share.TwitterResponseListener;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInCallback implements TwitterResponseListener {
    private final SsoLoginPresenter presenter;

    public GoogleSignInCallback(SsoLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        Logger.debug("g+ auth success");
        JSONObject authData = buildAuthPayload(jsonObject);
        presenter.loginWithSsoType("oauth2/google", authData);
    }

    /**
     * optString returns an empty string, not null, when "authToken" is absent, so the payload
     * always has an idToken key. If put throws, the trace is printed and the partly filled object
     * is still returned and sent.
     */
    private JSONObject buildAuthPayload(JSONObject jsonObject) {
        JSONObject formData = new JSONObject();
        try {
            formData.put("idToken", jsonObject.optString("authToken"));
            formData.put("expirationDate", "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return formData;
    }

    @Override
    public void onError(JSONObject jsonObject) {
        // With no presenter the error is dropped; a null error object still shows a message call,
        // with null text.
        if (presenter != null) {
            if (jsonObject != null) {
                presenter.showMessage(jsonObject.toString(), false);
            } else {
                presenter.showMessage(null, false);
            }
        }
    }
}
