package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

/**
 * Starts the SSO login; this command has no action string.
 */
public final class StartSsoCommand extends SsoCommandBase {

    /**
     * The action is null, so calling getPathSegments on this command throws; getQueryParams
     * returns an empty map.
     */
    public StartSsoCommand(FragmentActivity activity) {
        super(activity, null);
    }

    @Override
    public void execute() {
        getSsoLoginPresenter().loginWithSso();
    }

}
