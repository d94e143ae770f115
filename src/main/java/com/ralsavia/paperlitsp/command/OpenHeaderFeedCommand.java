/*
 * Variant of SelectChannelCommand that calls onSearchRequested, then asks the interactor to load
 * channels with itself as the callback. When applyChannel is called, it moves the presenter to the
 * channel id parsed from the action.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.domain.Channel;

import kotlin.jvm.internal.Intrinsics;

public final class OpenHeaderFeedCommand extends SelectChannelCommand {
    @Override
    public void execute() {
        // presenter and interactor are inherited fields; if either is null, NullPointerException
        // is thrown here rather than later.
        if (presenter == null) {
            Intrinsics.throwNpe();
        }
        presenter.onSearchRequested(activity);
        if (interactor == null) {
            Intrinsics.throwNpe();
        }
        interactor.loadChannels(this, true);
    }

    @Override
    protected void applyChannel(Channel channel) {
        // The channel argument is not read; only the id parsed from the action decides the page.
        presenter.onPageChanged(activity, parseChannelId());
    }

    public OpenHeaderFeedCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(action, "action");
    }
}
