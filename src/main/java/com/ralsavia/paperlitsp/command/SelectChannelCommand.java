package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralsavia.paperlitcore.domain.Channel;
import com.ralsavia.paperlitcore.domain.ChannelList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.domain.interactor.ChannelInteractor;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

import java.util.List;

/**
 * Select a channel given its `id`.
 */
@SuppressWarnings("checkstyle:MagicNumber")
public class SelectChannelCommand extends ActionCommand implements ChannelInteractor.Listener {

    ChannelInteractor interactor;

    ReaderCallbacks presenter;

    SelectChannelCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        presenter.onSearchRequested(activity);
        // Channels arrive asynchronously through onIssueLoaded on this listener.
        interactor.loadChannels(this, true);
    }

    /**
     * Check extra args, to understand if they are valid or not.
     *
     * @return true if there is an extra arg to deal with
     */
    private boolean hasExtraArg() {
        List<String> args = getPathSegments();
        // True when a segment exists at index 2, such as "select/5/extra". The isEmpty check is
        // redundant with the size check.
        return !args.isEmpty() && args.size() > optionIndex;
    }

    /**
     * Check channel args, to understand if they are valid or not.
     *
     * @return false if there is no channel arg to deal with
     */
    private boolean hasChannelArg() {
        List<String> args = getPathSegments();
        // True when a segment exists at index 1, such as "select/5".
        return !args.isEmpty() && args.size() > channelIndex;
    }

    /**
     * @return the channel id
     */
    protected int parseChannelId() {
        // Throws NumberFormatException for text that is not a number, and that exception is
        // caught by selectChannel.
        return Integer.valueOf(getPathSegments().get(channelIndex));
    }

    /**
     * On issue loaded logic
     */
    @Override
    public void onIssueLoaded(ChannelList result) {
        List<Channel> channels = result.getChannels();

        // Only the exact form "name/id" selects a channel; links with a further segment are
        // ignored.
        if (!hasExtraArg() && hasChannelArg()) {
            selectChannel(channels);
        }
    }

    private void selectChannel(List<Channel> channels) {
        try {
            applyChannel(findChannel(channels));
        } catch (InvalidArgumentException e) {
            // An unknown channel id is shown to the user as a toast.
            showError(toErrorResult(e));
        } catch (NumberFormatException e) {
            showError(toErrorResult(e));
        }
    }

    private PurchaseError toErrorResult(final Exception e) {
        // Wraps the exception message so showError can display it.
        return new PurchaseError() {
            @Override
            public String getMessage() {
                return e.getMessage();
            }
        };
    }

    private Channel findChannel(List<Channel> channels) throws InvalidArgumentException {
        int id = parseChannelId();
        for (Channel c : channels) {
            // The first channel whose id matches wins.
            if (c.getChannelId() == id) {
                return c;
            }
        }
        throw new InvalidArgumentException("Channel not found");
    }

    protected void applyChannel(Channel channel) {
        // The id is parsed again here rather than taken from the channel.
        presenter.onPageTitleChanged(activity, parseChannelId(), channel.getTitle());
    }

    @Override
    public void showError(PurchaseError result) {
        Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Segment positions: index 0 is the command name, index 1 is the channel id, index 2 is an
     * option.
     */
    private final int optionIndex = 2;
    private final int channelIndex = 1;

}
