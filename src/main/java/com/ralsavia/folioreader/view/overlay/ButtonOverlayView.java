/*
 * Shows a button whose background drawable follows one of four states: normal, down, selected or
 * disabled. The constructor decodes one bitmap per state from the assets that match the
 * orientation flag, through a SequentialTask whose ResetCallback applies the "normal" background.
 * Touch events, setEnabled, setSelected, setPressed and the verbs sent to onRequest all go through
 * applyBackground. It uses another state's drawable when one is missing and cross-fades when the
 * overlay sets a transition duration. A confirmed tap runs the "click" action only while the
 * data's state is 0.
 */
package com.ralsavia.folioreader.view.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.MotionEvent;

import com.ralsavia.folioreader.PageBitmapLoader;
import com.ralsavia.folioreader.SequentialTask;
import com.ralsavia.folioreader.action.Action;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.overlay.ButtonOverlayData;
import com.ralsavia.folioreader.overlay.OverlayImage;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.view.ReaderView;

import java.util.HashMap;

public class ButtonOverlayView extends FolioOverlayView {

    /**
     * The order sets the loading steps of the SequentialTask, and the names are the keys of
     * drawablesByState and the asset tags looked up.
     */
    public final static String[] STATE_NAMES = {"normal", "down", "selected", "disabled"};

    // State-to-bitmap map
    private HashMap<String, Drawable> drawablesByState = new HashMap<String, Drawable>();

    // Convenience variables
    final  PageBitmapLoader bitmapLoader;
    private final Context context;
    private final ButtonOverlayData buttonData;

    // Current state
    private String currentState = null;

    public ButtonOverlayView(Context context,
                             Container container,
                             ButtonOverlayData buttonData,
                             float density,
                             ReaderView readerView, LockableScrollView scrollView, PPFolioViewPager parentPager, boolean landscape) {
        super(context, buttonData, container, density, readerView, scrollView, parentPager, landscape);
        this.context = context;
        // interactive takes the landscape flag, so findAsset picks the asset set of the current
        // orientation.
        this.interactive = landscape;
        this.buttonData = buttonData;
        this.density = density;
        this.readerView = readerView;
        bitmapLoader = new PageBitmapLoader(this.readerView);

        if (PPApplication.enabled) {
            debugColor = Color.argb(90, 255, 0, 114);
        }

        loadStateBitmaps();
    }

    /**
     * Returns the first asset whose interactive flag and tag both match, or null, which leaves
     * that state without a drawable.
     */
    private OverlayImage findAsset(boolean interactive, String tag) {
        for (OverlayImage image : this.overlayData.getOverlayAssets()) {
            if (image.isInteractive() == interactive && image.getTag().equals(tag)) {
                return image;
            }
        }
        return null;
    }

    // Load the bitmaps in sequence
    private void loadStateBitmaps() {
        setClickable(true);

        // Each step loads one state's bitmap synchronously and reports completion, and hasStep
        // ends the sequence after the four state names. ResetCallback is given as the task's
        // result callback.
        SequentialTask<Object> buttonTask = new SequentialTask<Object>(contentModel, new ResetCallback()) {
            @Override
            public boolean hasStep(int step) {
                return step < STATE_NAMES.length;
            }

            @Override
            public void runStep(int step, ResultCallback<Void> callback) {
                String state = STATE_NAMES[step];
                OverlayImage image = findAsset(interactive, state);
                if (image != null) {
                    loadStateBitmap(state, image);
                }
                    // The step is reported even when no asset exists, so a missing state never
                    // stalls the sequence.
                    if (callback != null) callback.onResult(null);
            }
        };
        buttonTask.start();
    }

    /**
     * Falls back one level only: down and disabled go to normal, selected goes to down, and normal
     * or an unknown name give null. If "selected" has no drawable and neither has "down", the
     * background becomes null.
     */
    private String fallbackState(String state) {
        String result = null;
        switch (state) {
            case "normal":
                break;
            case "down":
                result = "normal";
                break;
            case "selected":
                result = "down";
                break;
            case "disabled":
                result = "normal";
                break;

        }
        return result;
    }

    private void loadStateBitmap(String state, OverlayImage image) {
        // Asset sizes are scaled by density after each dimension is truncated to an int: a width
        // of 100.7 at density 2.0 gives 200 px.
        int overlayWidth = (int)((int) image.getSize().getWidth() * density);
        int overlayHeight = (int)((int) image.getSize().getHeight() * density);
        Bitmap bitmap = bitmapLoader.loadBitmap(image.getUri().toString(), image.getType(), overlayWidth, overlayHeight, true, false);
        // A failed decode leaves the state out of the map, so applyBackground falls back for it.
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            drawablesByState.put(state, drawable);
        }
    }


    /**
     * Does nothing when the requested state equals currentState. currentState stores the state
     * after fallback: asking for "selected" with no selected drawable records "down", so a later
     * request for "down" is skipped and a later request for "selected" is resolved again.
     */
    private void applyBackground(String state, float transitionDuration) {
        if (state == null) return;
        if (currentState == null || !currentState.equals(state)) {
            Drawable newDrawable = drawablesByState.get(state);
            if (newDrawable == null) {
                // Fallback
                state = fallbackState(state);
                newDrawable = drawablesByState.get(state);
            }
            // The duration is in seconds. 0.3 gives a 300 ms cross-fade from the old drawable to
            // the new one. The first time, there is no old drawable, so the new one is set without
            // a transition.
            if (transitionDuration > 0) {
                Drawable oldDrawable = drawablesByState.get(currentState);
                if (oldDrawable != null) {
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[] { oldDrawable, newDrawable });
                    transition.setCrossFadeEnabled(true);
                    setViewBackgroundOnUiThread(transition);
                    transition.startTransition((int) (transitionDuration * 1000));
                } else {
                    setViewBackgroundOnUiThread(newDrawable);
                }
            }
            else {
                setViewBackgroundOnUiThread(newDrawable);
            }
            currentState = state;
        }
    }


    // Events
    // ------

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches only change the look while the content stack is not scrolling; otherwise the
        // event is declined.
        if (!isContentStackScrolling()) {
            if (isEnabled()) {
                // eventToState returns null for actions other than down, up and move, such as
                // cancel, and applyBackground then leaves the background unchanged.
                applyBackground(eventToState(event), overlayData.getStateTransitionDuration());
            }
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * A move stays "down" unless the pointer is outside the view while it is selected, which shows
     * "selected". Release returns to "selected" or "normal" according to the selection.
     */
    private String eventToState(MotionEvent event) {
       String result = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                result = "down";
                break;
            case MotionEvent.ACTION_UP:
                result = isSelected() ? "selected" : "normal";
                break;
            case MotionEvent.ACTION_MOVE:
                result =
                    isOutside(event) ?
                    ( isSelected() ? "selected" : "down" ) :
                    "down";
                break;
        }

        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Always consume the event
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The analytics event is logged for every confirmed tap. The click action runs only when
        // it exists and the data state is 0, and only then is true returned.
        if (buttonData != null) {
            // Notify analytics loggers
            AnalyticsTracker.trackEvent(buttonData.getFolio().getIssue(), "button", null, buttonData.getId());

        	// Execute the action of this button
        	if (buttonData.getActions() != null){
        		Action clickAction = buttonData.getActions().get("click");
        		if (clickAction != null && buttonData.getState() == 0){
                    Log.d("Ralsavia", String.format("ButtonOverlayView.OnTapped - id: %s, action: %s", buttonData.getId(), clickAction));
        			clickAction.run(null);
        			return true;
        		}
        	}
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Always consume the event
        return true;
    }

    /**
     * Boolean.parseBoolean gives false for any text other than "true", ignoring case. "disabled"
     * inverts the value before setEnabled. The callback is completed here, and the same verb is
     * then passed to the superclass.
     */
    @Override
    public boolean onRequest(String verb, String argument, ResultCallback<Object> callback) {
    	try {
            boolean value = Boolean.parseBoolean(argument);
	    	switch(verb) {
		    	case "disabled" :
					  this.setEnabled(!value);
					  break;
	
				case "selected" :
					  this.setSelected(value);
					  break;
				
				case "down" :
					  this.setPressed(value);
					  break;
	    	}
    	} catch(Exception e) {
			  Log.d("ButtonOverlayView onSet", String.format("Value to set on Overlay %s is not null", buttonData.getId()));
    	}

        if (callback != null) callback.onResult(null);
        return super.onRequest(verb, argument, callback);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The background is chosen before super.setEnabled. Enabling shows "selected" or "normal"
        // according to the current selection.
        applyBackground(enabled ? (isSelected() ? "selected" : "normal") : "disabled", overlayData.getStateTransitionDuration());
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // While disabled, the call is ignored entirely, so isSelected keeps its old value.
        if (isEnabled()) {
            applyBackground(selected ? "selected" : "normal", overlayData.getStateTransitionDuration());
            super.setSelected(selected);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressing shows nothing while disabled or selected, so the selected look is not replaced
        // by "down".
        if (isEnabled() && !isSelected()) {
            applyBackground(pressed ? "down" : "normal", overlayData.getStateTransitionDuration());
            super.setPressed(pressed);
        }
    }

    class ResetCallback implements ResultCallback<Object> {
        @Override
        public void onResult(Object result) {
            // The normal background is applied without a transition, and only when the view's
            // context is an Activity.
            if (context != null && context instanceof Activity) {
                applyBackground("normal", 0);
            }
        }
    }
}
