/*
 * Shows a row of NavigatorBullet views with only the first enabled. setBullets rebuilds the whole
 * row each time it is called.
 */
package com.ralsavia.reader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PPBulletsIndicatorLayout extends LinearLayout {

	private int bulletCount = 0;
	private int bulletSize = 8;
	private int bulletMargin = 2;
	private ArrayList<NavigatorBullet> bulletViews = new ArrayList<NavigatorBullet>();
	
	public PPBulletsIndicatorLayout(Context context) {
		super(context);
	}

	public PPBulletsIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PPBulletsIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PPBulletsIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setBulletSize(int size) {
		bulletSize = size;
		
		invalidate();
	}

	public void setBulletMargin(int margin) {
		bulletMargin = margin;

		invalidate();
	}

	public void setBullets(int bullets) {
		// A negative count is ignored and the current bullets stay; zero removes them all.
		if (bullets >=0 ) {
			this.bulletCount = bullets;
			// The previous bullets leave the layout before the list is replaced.
			for (NavigatorBullet oldBulletView : this.bulletViews) {
				removeView(oldBulletView);
			}
			this.bulletViews = new ArrayList<NavigatorBullet>();

			// Layout params come from the count and the full display width, not from this view's
			// measured width. One params object is shared by every bullet.
			int width = getContext().getResources().getDisplayMetrics().widthPixels;
			LayoutParams lp = NavigatorBullet.createLayoutParams(getContext(), bullets, width);

			for (int i = 0; i < this.bulletCount; i++) {
				NavigatorBullet currentBulletView = new NavigatorBullet(getContext());
				currentBulletView.setLayoutParams(lp);
				
				// With 3 bullets the row is enabled, disabled, disabled.
				if (i == 0) {
					currentBulletView.setEnabled(true);
				} else {
					currentBulletView.setEnabled(false);
				}

				bulletViews.add(currentBulletView);
				// New bullets are added after any children not made here, since only the tracked
				// bullets are removed.
				addView(bulletViews.get(i));
			}

			invalidate();
		}
	}
}
