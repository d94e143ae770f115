/*
 * Starts or toggles automatic page advancing on a PageSource target through the SlideShowTimer
 * that the target supplies. When the target is a ContainerOverlayData, doAction first waits for
 * the container's auto-start. startTimer then derives the step interval from the delay and
 * transition duration and hands the timer this action, whose direction, stop rule and duration the
 * timer reads. Leaving the active state, or cancel, stops the timer without notifying anyone.
 */
package com.ralsavia.folioreader.action;

import android.util.Log;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.ContainerOverlayData;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.view.PageSource;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class PlaySlideShowAction extends DirectionalAction {

    private final boolean toggle;
    /**
     * Seconds between page changes, default 2.0, clamped to the range 0.125 to 60.
     */
    private double delaySeconds;
    private String transitionDuration;

    PlaySlideShowAction(OverlayData context, Element element) {
        super(context, element);
        delaySeconds = XmlUtils.getDoubleAttribute(element, "delay", 2.0);
        // For example, 0 becomes 0.125 and 90 becomes 60.
        delaySeconds = clamp(0.125, delaySeconds, 60.0);
        transitionDuration = element.getAttribute(durationAttribute).toUpperCase();
        toggle = XmlUtils.getBooleanAttribute(element, "toggle", false);
    }

    @Override
    public void propagateState(Folio.ContentState state, boolean isVisible) {
        super.propagateState(state, isVisible);
        // Any state other than ContentActive stops the timer, with no callback to notify.
        if (state != Folio.ContentState.ContentActive) {
            Log.d("FolioReader", String.format("PlaySlideShowActionData.SetRenderingMode - stopping %s", this));
            stopTimer(null);
        }
    }

    @Override
    protected void doAction(final ResultCallback<Object> callback) {
        OverlayData target = findTarget();
        DebugChecks.assertTrue(target instanceof PageSource);
        if (target != null && target instanceof PageSource) {
            if (target instanceof ContainerOverlayData) {
                ((ContainerOverlayData) target).scheduleAutoStart(new ResultCallback<Object>() {
                    @Override
                    public void onResult(Object value) {
                        startTimer(callback, delaySeconds);
                    }
                });
            } else {
                startTimer(callback, delaySeconds);
            }
        }
    }

    private void startTimer(final ResultCallback<Object> callback, double delay) {
        Log.d("FolioReader", String.format("PlaySlideShowActionData.DoActionAsync - starting %s", this));
        long delayMs = (long) (delay * 1000);
        // The interval is transition plus delay: delay 2.0 and duration "0.5" give 2000 + 500 =
        // 2500 ms.
        long intervalMs = toMillis(transitionDuration) + delayMs;

        // Floor for a non-positive interval; since the clamped delay is at least 125 ms, this
        // needs a negative duration.
        if (intervalMs <= 0) intervalMs = 100L;

        DebugChecks.assertTrue(findTarget() instanceof PageSource);
        final PageSource source = (PageSource) findTarget();
        // The timer comes from the target rather than from this action, so isRunning is checked
        // before starting it.
        SlideShowTimer mTimer = source.getPageStore();
        ResultCallback slideshowEndedCallback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Logger.debug("PlaySlideShowActionData " + this.hashCode() + ".playslideshow() - callback " + callback.hashCode() + " completed on " + source.hashCode());
                callback.onResult(result);
            }
        };

        if (!mTimer.isRunning()) {
            // The same interval is used as the first delay and as the gap between later changes.
            mTimer.start(this, intervalMs, intervalMs, slideshowEndedCallback);
        } else if (toggle) {
            stopTimer(callback);
        }
        Logger.debug("PlaySlideShowActionData " + this.hashCode() + ".playslideshow() - mTimer start with callback " + callback.hashCode() + " on " + source.hashCode());
    }

    private void stopTimer(ResultCallback<Object> callback) {
        ((PageSource) findTarget()).getPageStore().cancel();
        if (callback != null) {
            callback.onResult(null);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        stopTimer(null);
    }

    private double clamp(double lo, double value, double hi) {
        return Math.max(lo, Math.min(value, hi));
    }

    public float getDuration() {
        return parseDuration(transitionDuration);
    }
}
