// Stand-in for com.facebook.Request (the Facebook SDK 3, not rebuilt): there is no Graph API here, so a request for
// the signed-in user answers, on the main thread, with no user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * Returns nothing in this stub; the Facebook SDK's version returns the RequestAsyncTask it
     * starts.
     */
    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(null, new Response());
            }
        });
    }
}
