/*
 * Sign-in screen that swaps between a login fragment and an app-list fragment in one container,
 * driven by local broadcasts it receives while resumed. A login start shows a loading spinner, and
 * a login failure or a loaded app list hides it. A login success shows the app list, and a logout
 * asks the presenter to log out and then returns to the login fragment. An application selection
 * ends the activity with RESULT_OK and the broadcast's extras. Results of activities started from
 * here are rebroadcast locally, and the GooglePlusLoginPresenter is exposed to the login fragment
 * through getPresenter.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.presenters.GooglePlusLoginPresenter;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPAppListFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPLoginFragment;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.activity.PPSignInActivity;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.logging.Logger;

import android.support.v4.content.LocalBroadcastManager;

public class SPSignInActivity extends BaseActivity implements SPLoginFragment.LoginPresenterHost, PPSignInActivity {

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Bound by ButterKnife in onCreate; showLoading fades it in and out, and its empty click
     * handler makes it consume taps that land on it.
     */
    @BindView(R.id.sign_in_activity_loading_spinner) FrameLayout loadingSpinner;
    /**
     * Package-private so injection can set it; onDestroy checks it for null before detaching it
     * and then drops the reference.
     */
    GooglePlusLoginPresenter presenter;

    /**
     * Its action is spelled "SPSigninActivity.loginSuccess" with a lowercase i, unlike the other
     * actions here; IntentFilter matching is case-sensitive, so senders must use this exact
     * string.
     */
    private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Logger.debug("BroadcastReceiver called: SPSigninActivity.loginSuccess");
            showAppListFragment();
        }

    };

    private BroadcastReceiver applicationSelectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            Logger.debug("BroadcastReceiver called: SPSignInActivity.applicationSelected");
            finishWithResult(intent.getExtras());
        }

    };

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("BroadcastReceiver called: SPSignInActivity.logout");
            // The switch back to the login fragment waits for the presenter's finished callback
            // instead of happening immediately.
            presenter.logout(new ShareFinishedListener() {
                @Override
                public void onFinished() {
                    showLoginFragment();
                }
            });
        }
    };

    private BroadcastReceiver loginStartedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            Logger.debug("BroadcastReceiver called: SPSignInActivity.loginStarted");
            Logger.debug("Login started intent received");
            showLoading(View.VISIBLE);
        }

    };

    private BroadcastReceiver appListLoadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            Logger.debug("BroadcastReceiver called: SPSignInActivity.appListLoaded");
            showLoading(View.GONE);
        }

    };

    private BroadcastReceiver loginFailReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            Logger.debug("BroadcastReceiver called: SPSignInActivity.loginFail");
            showLoading(View.GONE);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_activity_layout);

        Injector.inject(this);
        // Binding has to follow setContentView, since the spinner view exists only once the layout
        // is inflated.
        ButterKnife.bind(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // R.bool.is_phone comes from resources, so the portrait lock applies only where that
        // resource is true.
        if (getResources().getBoolean(R.bool.is_phone)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        showLoginFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are live only between onResume and onPause, so broadcasts sent while the
        // screen is paused are neither delivered here nor queued.
        localBroadcastManager.registerReceiver(loginSuccessReceiver, new IntentFilter("SPSigninActivity.loginSuccess"));
        localBroadcastManager.registerReceiver(loginFailReceiver, new IntentFilter("SPSignInActivity.loginFail"));
        localBroadcastManager.registerReceiver(loginStartedReceiver, new IntentFilter("SPSignInActivity.loginStarted"));
        localBroadcastManager.registerReceiver(appListLoadedReceiver, new IntentFilter("SPSignInActivity.appListLoaded"));
        localBroadcastManager.registerReceiver(applicationSelectedReceiver, new IntentFilter("SPSignInActivity.applicationSelected"));
        localBroadcastManager.registerReceiver(logoutReceiver, new IntentFilter("SPSignInActivity.logout"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(loginSuccessReceiver);
        localBroadcastManager.unregisterReceiver(loginFailReceiver);
        localBroadcastManager.unregisterReceiver(loginStartedReceiver);
        localBroadcastManager.unregisterReceiver(applicationSelectedReceiver);
        localBroadcastManager.unregisterReceiver(appListLoadedReceiver);
        localBroadcastManager.unregisterReceiver(logoutReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sendActivityResult(requestCode, resultCode, data);
    }

    private void sendActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent("SPSignInActivity.activityResult");
        // Example: a result with request code 5, RESULT_CANCELED and no data produces a broadcast
        // carrying only these two integers; when data has extras they are merged into the same
        // intent next to them.
        intent.putExtra("SPSignInActivity.requestCode", requestCode);
        intent.putExtra("SPSignInActivity.resultCode", resultCode);
        if (data != null && data.getExtras() != null) {
            intent.putExtras(data.getExtras());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onConfigurationLoaded(Bundle extras) {
        //nothing implemented
    }

    @Override
    protected void onConfigurationUpdated(Bundle extras) {
        //nothing implemented
    }

    private void showLoginFragment() {
        // Reusing a fragment found by tag keeps the one the FragmentManager restored after
        // recreation instead of creating a duplicate; replaceFragment still skips the swap if the
        // activity is finishing.
        Fragment loginFragment = findFragment("SPSigninActivity.loginFragment");
        if(loginFragment == null) {
            loginFragment = SPLoginFragment.newInstance();
        }
        replaceFragment(R.id.sign_in_activity_layout_container, loginFragment, "SPSigninActivity.loginFragment");
    }

    private void showAppListFragment() {
        Fragment appListFragment = findFragment("SPSigninActivity.appListFragment");
        if(appListFragment == null) {
            appListFragment = SPAppListFragment.newInstance();
        }
        replaceFragment(R.id.sign_in_activity_layout_container, appListFragment, "SPSigninActivity.appListFragment");
    }

    private void finishWithResult(Bundle extras) {
        Intent resultData = new Intent();
        // The result carries the applicationSelected broadcast's extras unchanged;
        // SPSplashScreenActivity reads the Firebase URL, auth token, project id and bundle id keys
        // from it.
        resultData.putExtras(extras);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    private void showLoading(int visibility) {
        // Example: VISIBLE picks fade_in and shows the spinner when the animation starts; GONE
        // picks fade_out and hides the spinner when the animation ends.
        int animationResource = getAnimationRes(visibility);
        Animation.AnimationListener loadingListener = createLoadingListener(visibility);
        Animation animation = AnimationUtils.loadAnimation(this, animationResource);
        animation.setAnimationListener(loadingListener);
        animation.setStartOffset(0);
        // The 50 ms set here replaces whatever duration the animation resource declares.
        animation.setDuration(50);
        loadingSpinner.startAnimation(animation);
    }

    private Animation.AnimationListener createLoadingListener(final int visibility) {
        final SPSignInActivity baseSignInActivity = this;
        Animation.AnimationListener listener = new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {
                if(visibility == View.VISIBLE)
                    baseSignInActivity.loadingSpinner.setVisibility(visibility);
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                // Any target other than VISIBLE ends as GONE, so passing INVISIBLE also removes
                // the spinner from layout.
                if(visibility != View.VISIBLE)
                    baseSignInActivity.loadingSpinner.setVisibility(View.GONE);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {
                //nothing to do
            }
        };

        return listener;
    }

    private int getAnimationRes(int visibility) {
        return (visibility == View.GONE || visibility == View.INVISIBLE) ? R.anim.fade_out : R.anim.fade_in;
    }

    @OnClick(R.id.sign_in_activity_loading_spinner)
    public void onSpinnerClicked() {
        //do nothing
    }

    @Override
    public GooglePlusLoginPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        // Detaching and then nulling the presenter releases it when the activity goes away; the
        // null check covers a presenter that was never injected.
        super.onDestroy();	
        if (presenter != null) {
            presenter.onDetach();
        }
        presenter = null;
    }
}
