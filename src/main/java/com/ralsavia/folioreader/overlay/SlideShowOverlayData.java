/*
 * Adds a slideshow to an overlay: image slides are chosen either by buttons defined in
 * per-orientation layouts or by a java.util.Timer that steps through them. propagateState starts
 * the timer when the page is active in state 0 with auto-start on. It stops the timer when the
 * page is only visible, and stops it and rewinds to the first slide when the page becomes
 * invisible. Each chosen slide is announced to the registered slide listeners as a URI and a type.
 * currentSlide and loopsCompleted are shared by the timer thread and UI callers, and the methods
 * that change them are synchronized on this object.
 */
package com.ralsavia.folioreader.overlay;

import android.graphics.Rect;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.ImageLoader;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.view.overlay.SlideshowOverlayView;
import com.ralsavia.reader.logging.DebugChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SlideShowOverlayData extends OverlayData {

    /**
     * Listeners are added as SlideshowOverlayView but held as ImageLoader, and each one receives
     * loadImage on every slide change.
     */
    private final List<ImageLoader> slideListeners = new ArrayList<>();
    private Timer timer;
    /**
     * Shared position: onSlideSelected sets it to a button index, while advanceSlide treats it as
     * an index into the slide list for the current orientation.
     */
    private int currentSlide = 0;
    /**
     * Counts full passes since the page last became invisible and is compared against loopCount.
     */
    private int loopsCompleted;

    private final boolean drawHighlight;
    private final int selectedHighlight;
    private final boolean crossFadeImages;
    private final double crossFadeImagesDelay;
    private final double autoTransitionDuration;
    private final int loopCount;
    private final boolean reverseImageOrder;
    private final boolean tapEnabled;
    private final boolean swipeEnabled;
    private final boolean swipeStop;
    private final boolean defaultSelected;
    private SlideShowLayout portraitLayout;
    private SlideShowLayout landscapeLayout;

    public SlideShowOverlayData(FolioItem parent, Element el) {
        super(parent, el);

        drawHighlight = XmlUtils.getBooleanChild(el, "drawHighlight", false, true);
        DebugChecks.assertTrueWithMessage(!drawHighlight, "SlideShowOverlayData - DrawHighlight flag is not supported");
        selectedHighlight = XmlUtils.getIntChild(el, "selectedHighlight", 0, true);
        DebugChecks.assertTrueWithMessage(selectedHighlight == 0, "SlideShowOverlayData - SelectedHighlight is not supported");
        crossFadeImages = XmlUtils.getBooleanChild(el, "crossFadeImages", true, true);
        crossFadeImagesDelay = XmlUtils.getDoubleChild(el, "crossFadeImagesDelay", 0.0, true);
        autoTransitionDuration = XmlUtils.getDoubleChild(el, "autoTransitionDuration", 0.0, true);
        loopCount = XmlUtils.getIntChild(el, "loopCount", 0, true);
        reverseImageOrder = XmlUtils.getBooleanChild(el, "reverseImageOrder", false, true);
        tapEnabled = XmlUtils.getBooleanChild(el, "tapEnabled", false, true);
        DebugChecks.assertTrueWithMessage(!tapEnabled, "SlideShowOverlayData - TapEnabled flag is not supported");
        swipeEnabled = XmlUtils.getBooleanChild(el, "swipeEnabled", false, true);
        DebugChecks.assertTrueWithMessage(!swipeEnabled, "SlideShowOverlayData - SwipeEnabled flag is not supported");
        swipeStop = XmlUtils.getBooleanChild(el, "swipeStop", false, true);
        DebugChecks.assertTrueWithMessage(!swipeStop, "SlideShowOverlayData - SwipeStop flag is not supported");
        defaultSelected = XmlUtils.getBooleanChild(el, "defaultSelected", true, true);

        // Layouts are optional, and getLayout returns null for an orientation whose layout element
        // is absent.
        NodeList pl = el.getElementsByTagName("portraitLayout");
        if (pl.getLength() > 0) {
            portraitLayout = new SlideShowLayout((Element) pl.item(0));
        }

        NodeList ll = el.getElementsByTagName("landscapeLayout");
        if (ll.getLength() > 0) {
            landscapeLayout = new SlideShowLayout((Element) ll.item(0));
        }
    }

    public boolean isCrossFadeImages() {
        return crossFadeImages;
    }

    public double getCrossFadeImagesDelay() {
        return crossFadeImagesDelay;
    }

    public double getAutoTransitionDuration() {
        return autoTransitionDuration;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public boolean isReverseImageOrder() {
        return reverseImageOrder;
    }

    public SlideShowLayout getLayout(boolean isLandscape) {
        return isLandscape ? landscapeLayout : portraitLayout;
    }

    @SuppressWarnings("unused")
    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public synchronized int getCurrentSlide() {
        return currentSlide;
    }

    public synchronized void onSlideSelected(int index, boolean isLandscape) {
        String targetSlideId = getLayout(isLandscape).getTargetId(index);
        // A button that targets "nextSlide" steps forward like a timer tick; any other target sets
        // currentSlide to the button index and shows the asset with that id, or shows nothing when
        // no asset matches.
        if (!targetSlideId.equals("nextSlide")) {
            this.currentSlide = index;
            OverlayImage oi = findSlide(targetSlideId);
            if (oi != null) {
                notifySlide(oi);
            }
        } else {
            advanceSlide(isLandscape);
        }
    }

    private void notifySlide(OverlayImage oi) {
        for (ImageLoader listener : slideListeners) {
            listener.loadImage(oi.getUri(), oi.getType());
        }
    }

    private OverlayImage findSlide(String targetSlideId) {
        // Searches every asset regardless of orientation, unlike getSlides.
        for (OverlayImage oi : getOverlayAssets()) {
            if (oi.getId().equals(targetSlideId)) {
                return oi;
            }
        }
        return null;
    }

    public synchronized void addSlideListener(SlideshowOverlayView l) {
        slideListeners.add(l);
    }

    public synchronized void removeSlideListener(SlideshowOverlayView l) {
        slideListeners.remove(l);
    }

    @Override
    public synchronized void propagateState(Folio.ContentState state, final boolean isLandscape) {
        // super runs first so the base overlay applies the new content state before the timer is
        // started or stopped.
        super.propagateState(state, isLandscape);

        if (state == Folio.ContentState.ContentActive) {
            if (getState() == 0) {
                // The null check prevents a second timer when ContentActive arrives again; since
                // ContentVisible clears the timer, a later activation resumes from the current
                // slide.
                if (isAutoStart() && timer == null) {
                    startTimer(isLandscape);
                }
            }
        } else if (state == Folio.ContentState.ContentVisible) {
            stopTimer();
        } else if (state == Folio.ContentState.ContentInvisible) {
            stopTimer();
            // Only invisibility rewinds the position and loop count; ContentVisible merely pauses
            // the slideshow.
            currentSlide = 0;
            loopsCompleted = 0;
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Clearing the field lets propagateState create a fresh Timer later, because a cancelled
        // Timer cannot be scheduled again.
        timer = null;
    }

    private void startTimer(final boolean isLandscape) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the Timer's own thread, so listeners notified from here are called
                // off the UI thread.
                advanceSlide(isLandscape);
            }
        };
        timer = new Timer();
        // For example, an autoStartDelay of 1 s and an autoTransitionDuration of 2 s give a first
        // tick after 1000 ms and then one every 3000 ms; with both at zero the period is 0, so the
        // task runs only once.
        long delay = (long) (getAutoStartDelay() * 1000.0);
        long period = (long) ((getAutoStartDelay() + getAutoTransitionDuration()) * 1000.0);

        if (period > 0) {
            timer.schedule(task, delay, period);
        } else {
            timer.schedule(task, delay);
        }
    }

    /**
     * Rebuilds and reorders the list on each call; when reverseImageOrder is false the document
     * order is reversed. Each full pass adds one loop, and the timer stops once loopsCompleted
     * equals loopCount, while loopCount 0 loops without end.
     */
    private synchronized void advanceSlide(boolean isLandscape) {
        // Example with three slides for this orientation and loopCount 2: ticks show indices 0, 1
        // and 2, wrap with loopsCompleted at 1, show 0, 1 and 2 again, wrap with loopsCompleted at
        // 2, and the next tick stops the timer.
        List<OverlayImage> slides = getSlides(isLandscape);
        if (!isReverseImageOrder()) {
            Collections.reverse(slides);
        }

        if (getLoopCount() == 0 || loopsCompleted != getLoopCount()) {
            notifySlide(slides.get(currentSlide));
            currentSlide++;
            if (currentSlide == slides.size()) {
                currentSlide = 0;
                loopsCompleted++;
            }
        } else {
            stopTimer();
        }
    }

    private List<OverlayImage> getSlides(boolean isLandscape) {
        // Keeps document order and filters by each asset's orientation flag; a new list is built
        // on every call, so reversing it in advanceSlide leaves the stored assets unchanged.
        List<OverlayImage> slides = new ArrayList<>();
        for (OverlayImage oi : getOverlayAssets()) {
            if (oi.isLandscape() == isLandscape) {
                slides.add(oi);
            }
        }
        return slides;
    }

    /**
     * Parsed from a portraitLayout or landscapeLayout element: a display rectangle plus buttons in
     * document order, whose positions are the indexes that onSlideSelected receives.
     */
    public class SlideShowLayout {
        private final List<SlideShowButton> buttons = new ArrayList<>();
        private Rect displayBounds;

        public SlideShowLayout(Element el) {
            NodeList db = el.getElementsByTagName("displayBounds");
            if (db.getLength() > 0) {
                Element dbe = (Element) db.item(0);
                // Display bounds come from the first rectangle inside the first displayBounds
                // element.
                NodeList rl = dbe.getElementsByTagName("rectangle");
                displayBounds = XmlUtils.getRectangle((Element) rl.item(0));
            }
            // Collects every button descendant, including buttons nested deeper in the layout.
            NodeList bl = el.getElementsByTagName("button");
            for (int i = 0; i < bl.getLength(); i++) {
                Element ble = (Element) bl.item(i);
                SlideShowButton ssbod = new SlideShowButton(ble);
                buttons.add(ssbod);
            }
        }

        public int getDisplayWidth() {
            return displayBounds.width();
        }

        public int getDisplayHeight() {
            return displayBounds.height();
        }

        public int getDisplayLeft() {
            return displayBounds.left;
        }

        public int getDisplayTop() {
            return displayBounds.top;
        }

        public int getButtonCount() {
            return buttons.size();
        }

        public OverlayImage getDefaultSlide(int index) {
            // Matches the button's defaultID against all overlay assets and returns null when none
            // matches.
            String did = buttons.get(index).getDefaultId();
            for (OverlayImage oi : getOverlayAssets()) {
                if (oi.getId().equals(did)) {
                    return oi;
                }
            }
            return null;
        }

        public Rect getButtonBounds(int index) {
            Rect ret = new Rect();
            // With no buttons these return an empty Rect or an empty string instead of indexing
            // the list; otherwise index must be below the button count.
            return buttons != null && buttons.size() > 0 ? buttons.get(index).getBounds() : ret;
        }

        public String getTargetId(int index) {
            // An empty id never equals "nextSlide", so onSlideSelected then searches for an asset
            // whose id is empty.
            return buttons != null && buttons.size() > 0 ? buttons.get(index).getTargetId() : "";
        }

        private class SlideShowButton {
            private final String targetId;
            private final String defaultId;
            private final String selectedId;
            @SuppressWarnings("unused")
            private final boolean stopEnabled;
            private final Rect bounds;

            /*
			<button targetID="">
				<rectangle x="0" y="0" width="0" height="0" />
			</button>
			*/
            private SlideShowButton(Element el) {
                // DOM getAttribute returns an empty string for a missing attribute, so absent ids
                // become empty strings rather than null.
                targetId = el.getAttribute("targetID");
                defaultId = el.getAttribute("defaultID");
                selectedId = el.getAttribute("selectedID");
                stopEnabled = XmlUtils.getBooleanAttribute(el, "stopEnabled", false);
                DebugChecks.assertTrueWithMessage(!stopEnabled, "SlideShowOverlayButtonData: attribute stopEnabled is " + stopEnabled);

                // Bounds come from the first rectangle descendant of the button.
                bounds = XmlUtils.getRectangle((Element) el.getElementsByTagName("rectangle").item(0));
            }

            private String getTargetId() {
                return targetId;
            }

            private String getDefaultId() {
                return defaultId;
            }

            private Rect getBounds() {
                return bounds;
            }
        }
    }
}
