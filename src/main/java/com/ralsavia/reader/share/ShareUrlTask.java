/*
 * Fetches the given long URL off the main thread, then on the main thread reads the
 * "sharingShortUrl" field from the JSON reply. When a short URL comes back, it asks socialService
 * for the handler of the stored provider and passes it the context, short URL and listener. An
 * empty or failed fetch reports onError("error") to the listener instead.
 */
package com.ralsavia.reader.share;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralsavia.reader.service.SocialService;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask per l'inoltro della richiesta di URL-shortening all'url-shortener service
 */
public class ShareUrlTask extends AsyncTask<Void, Void, Void> {

    private final String longUrl;

    private final String provider;

    private final Context context;

    private final ShareResultListener listener;

    private final SocialService socialService;

    private String response;

    private String shortUrl;


    public ShareUrlTask(String longUrl, String provider, Context context, ShareResultListener listener,
                        SocialService socialService) {
        this.longUrl = longUrl;
        this.provider = provider;
        this.context = context;
        this.listener = listener;
        this.socialService = socialService;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An IOException is only logged, leaving response null so onPostExecute takes the
            // error branch.
            response = RalsaviaUtilities.fetchUrl(longUrl);
        } catch (IOException e) {
            Log.d("Ralsavia", String.format("ShortenUrlAndShareContentAsyncTask.doInBackground - error during url shortening: %s", longUrl), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (!TextUtils.isEmpty(response)) {
            try {
                // If the reply is not JSON or lacks this field, shortUrl stays null and the check
                // below skips the handler, so neither the handler nor the listener is called.
                shortUrl = new JSONObject(response).getString("sharingShortUrl");
            } catch (JSONException e) {
                Log.d("Ralsavia", String.format("ShortenUrlAndShareContentAsyncTask.onPostExecute - error during url shortening: %s", longUrl), e);
            }
            if (!TextUtils.isEmpty(shortUrl)) {
                // The result listener is handed on to the provider's handler, which decides when
                // to report success or error.
                socialService.getHandler(provider).onShareUrl(context, shortUrl, listener);
            }
        } else {
            listener.onError("error");
        }

    }
}
