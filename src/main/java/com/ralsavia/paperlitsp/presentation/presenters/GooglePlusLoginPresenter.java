/*
 * Drives a login screen along two paths. One is a session check started by startLogin or
 * loginWithCredentials, whose results come back through sessionListener. The other is a social
 * sign-in that binds SocialService, takes its "gplus" handler and runs a share that reports to
 * gplusCallback. Calls into loginManager go through backgroundExecutor, and session results are
 * posted through mainExecutor, which skips a detached view. socialSession is shared by onDetach,
 * onActivityResult, logout and bindSocialService, and logout clears it so the next
 * bindSocialService binds the service again. attachView must run before startLogin and the social
 * path, which read the view's host activity.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitsp.presentation.view.LoginView;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.service.SocialBinder;
import com.ralsavia.reader.service.SocialService;
import com.ralsavia.reader.share.NoOpShareFinished;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.share.ShareLifecycleListener;
import com.ralsavia.reader.share.TwitterResponseListener;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusLoginPresenter implements Lifecycle {

    // region dependencies
    private final TaskRunner mainExecutor;
    /**
     * Runs calls into loginManager off the caller's thread; mainExecutor carries the resulting
     * session updates back to the view.
     */
    private final TaskDispatcher backgroundExecutor;
    /**
     * Stored at construction and used to bind and unbind SocialService and to end the share; the
     * Context passed to bindSocialService is only handed to the share call.
     */
    private Context context;
    private RalsaviaService loginManager;
    private LoginView view;
    // endregion

    private ShareLifecycleListener socialSession;

    public GooglePlusLoginPresenter(Context context, RalsaviaService loginManager, TaskDispatcher backgroundExecutor, TaskRunner mainExecutor) {
        this.context = context;
        this.loginManager = loginManager;
        this.backgroundExecutor = backgroundExecutor;
        this.mainExecutor = mainExecutor;
    }

    // region presenter lifecycle
    public void onCreate() {
    }

    public void onAttach(Context context) {
    }

    @Override
    public void onDetach() {
        // The handler is told the host activity is going away before the view reference is
        // dropped, because getHostActivity needs the view.
        if (socialSession != null) {
            socialSession.onActivityDestroyed(view.getHostActivity());
        }
        // Dropping the view stops later sessionListener callbacks from touching the UI.
        view = null;
    }
    // endregion

    public void attachView(LoginView view) {
        this.view = view;
    }

    // region login management
    public void startLogin() {
        // Registering sessionListener with loginManager means a later result is routed to onItem
        // or onDone.
        registerSessionListener(sessionListener);
        Logger.debug("PP login: login check intent sent");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(view.getHostActivity());
        // The intent carries no extras and is sent through the host activity's
        // LocalBroadcastManager, so it stays inside this process.
        broadcastManager.sendBroadcast(new Intent("SPSignInActivity.loginStarted"));
    }

    public void loginWithCredentials(final String username, final String password, final String link) {
        // downloadAsync is handed sessionListener, so success or failure is reported the same way
        // as for startLogin.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loginManager.downloadAsync(username, password, link, sessionListener);
            }
        });
    }

    public void bindSocialService(Context context) {
        // Binds the social service first; once onSocialServiceConnected sets socialSession, the share starts.
        if (socialSession == null) {
            // BIND_AUTO_CREATE creates the service if it is not running; the binding is released
            // again inside onServiceConnected.
            this.context.bindService(new Intent(this.context, SocialService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        // The outcome of this share arrives at gplusCallback.
        socialSession.onTwitterShare(context, gplusCallback);
    }

    /**
     * Calls the view directly on the thread the handler uses, without the mainExecutor hop that
     * sessionListener makes.
     */
    private TwitterResponseListener gplusCallback = new TwitterResponseListener() {

        @Override
        public void onSuccess(JSONObject response) {
            Logger.debug("g+ login success: " + response);
            // If the response has no authToken, the JSONException is swallowed and this initial
            // value is stored instead, and the view is still told the login succeeded.
            String authToken = "";
            try {
                authToken = response.getString("authToken");
            } catch (JSONException e) {
            }
            loginManager.setToken(authToken);
            view.onLoginSucceeded("g+ login success");
        }

        @Override
        public void onError(JSONObject response) {
            view.onLoginFailed("Error during g+ login");
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binding is dropped as soon as the service object is obtained; only the handler
            // taken from it is kept, so onServiceDisconnected has nothing to clear.
            context.unbindService(this);
            SocialService socialService = ((SocialBinder) service).getService();
            onSocialServiceConnected(context, socialService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void onSocialServiceConnected(Context context, SocialService socialService) {
        // Takes the handler registered under "gplus", tells it the host activity was created, then
        // re-enters bindSocialService, which now goes straight to the share.
        socialSession = socialService.getHandler("gplus");
        socialSession.onActivityCreated(view.getHostActivity());
        bindSocialService(context);
    }

    public void logout(final ShareFinishedListener listener) {
        // The social handler is torn down first; then loginManager.sync runs on the background
        // executor and listener.onFinished follows on that same thread once sync returns.
        unbindSocialService();
        notifyDisconnected(listener);
    }

    private void notifyDisconnected(final ShareFinishedListener listener) {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loginManager.sync();
                listener.onFinished();
            }
        });
    }

    private void unbindSocialService() {
        if (socialSession != null) {
            // The handler is told the share finished, with a listener that ignores the result;
            // clearing socialSession afterwards makes the next bindSocialService bind the service
            // again.
            socialSession.onShareFinished(context, new NoOpShareFinished());
        }
        socialSession = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (this.socialSession != null) {
            // Results are forwarded only while a handler exists, and the activity argument is
            // passed as null.
            this.socialSession.onActivityResult(null, requestCode, resultCode, intent);
        }
    }
    // endregion

    // region session sync
    public void registerSessionListener(final RalsaviaService.ItemCallback listener) {
        // scheduleTask runs on the background executor, so this method returns before the listener
        // is registered.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loginManager.scheduleTask(listener);
            }
        });
    }

    /**
     * Shared by startLogin and loginWithCredentials: onItem reports the error's message as a
     * failure and onDone reports success.
     */
    private RalsaviaService.ItemCallback sessionListener = new RalsaviaService.ItemCallback() {
        @Override
        public void onItem(final PurchaseError error) {
            // Results arrive off the main thread; UI updates are posted to mainExecutor and are
            // skipped once the view is detached.
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onLoginFailed(error.getMessage());
                    }
                }
            });
        }

        @Override
        public void onDone() {
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onLoginSucceeded("Custom session started");
                    }
                }
            });
        }
    };
    // endregion
}
