// Stand-in for com.facebook.widget.WebDialog (the Facebook SDK 3, not rebuilt): the feed and requests dialogs would
// load facebook.com, which cannot be reached here, so showing one reports that error to its listener instead.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;

    WebDialog(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void show() {
        if (listener != null) {
            listener.onComplete(null, new FacebookException("Facebook dialogs are not available"));
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class BuilderBase<B extends BuilderBase<B>> {
        private final Context context;
        private OnCompleteListener listener;

        /**
         * The session and parameters are dropped in this stub; the Facebook SDK's builder puts
         * them into the dialog's request.
         */
        BuilderBase(Context context, Session session, Bundle parameters) {
            this.context = context;
        }

        public B setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (B) this;
        }

        public WebDialog build() {
            return new WebDialog(context, listener);
        }
    }

    public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }
    }

    public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }
    }
}
