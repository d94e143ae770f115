/*
 * Displays a web panel pinned to one side over a darkening layer, loading the issue's cached
 * content when it exists. configureWindow is called from the base class's resizeWindow. It picks
 * left or right gravity, pushes the container down and colours it, and makes a click on the parent
 * finish the activity. Activity animations are suppressed on opening and closing.
 */
package com.ralsavia.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPWebViewActivityRelativeLayout;

/**
 * Web activity shown as a side panel; tapping outside the panel closes it.
 */
public class PanelWebActivity extends AbstractWebActivity {
	
    public PanelWebActivity() {
        headerVisible = false;
        showNavigation = false;
        showLogo = false;
        showClose = false;
        // With this flag, the base class maps the content to the current issue's cached index.html
        // when that file exists.
        localContent = true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove activity transition
		overridePendingTransition(0, 0);
	}
		
	@Override
	protected WindowManager.LayoutParams configureWindow(WindowManager.LayoutParams p){
		p.gravity = Gravity.LEFT;
		Intent intent = this.getIntent();
		String align = 
				RalsaviaUtilities.getQueryParameter(
						intent.getData().getFragment(), "ppbw");
		// A negative ppbw aligns the panel right. For example, ppbw=-320 gives right gravity,
		// while the base class uses 320 dp as the width.
		if (align != null && Integer.parseInt(align) < 0) {
			p.gravity = Gravity.RIGHT;
		}
		
		PPWebViewActivityRelativeLayout webViewContainer = (PPWebViewActivityRelativeLayout) findViewById(R.id.web_view_container);
		FrameLayout.LayoutParams paramsWebViewContainer = (FrameLayout.LayoutParams) webViewContainer.getLayoutParams();
		
		// Adds 56 dp to the container's top margin each time this runs.
		paramsWebViewContainer.topMargin+= PPApplication.dpToPx(56);
		
		
		// Panel background comes from configuration, with a semi-transparent black default.
		int backgroundColor = PPConfiguration.getInstance().getColor("ui-panels-darkening-layer", Color.parseColor("#80000000"));
		
		webViewContainer.setBackgroundColor(backgroundColor);
		
		/*
		 *  Close if the user taps on the grey area
		 */
		ViewGroup parent = ((ViewGroup) webViewContainer.getParent());
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		return p;
	}
	
	
}
