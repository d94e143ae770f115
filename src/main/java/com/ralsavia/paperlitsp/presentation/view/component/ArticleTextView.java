/*
 * Shows a login label in a TextView. When the presenter reports a logged-in user it shows the
 * profile string; otherwise it shows the last URL given to handleUrl, or a resolved login label if
 * no URL has been given. The constructor registers the view with configItems under the login label
 * key, then draws the first text. updateText and handleUrl need the TextView, so they must not run
 * after release.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitcore.ui.web.ArticleView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.paperlitsp.util.Injector;

public class ArticleTextView implements ArticleView {
	private TextView textView;
	ConfigItemsView configItems;
	SsoPresenter presenter;

	private String url;

	public ArticleTextView(TextView textView) {
		this.textView = textView;
		initView();
	}

	private void initView() {
		// Fills configItems and presenter. Both are used on the next two lines, so injection has
		// to come first.
		Injector.inject(this);
		configItems.setItemDisplay(R.string.key_login_label, this);
		updateText();
	}

	public void updateText() {
		String text;
		if (presenter.isLoggedIn()) {
			text = getProfileText();
		} else {
			text = getDefaultText();
		}
		// Calls setText only when the shown text is not equal to the new string.
		if (isTextChanged(text)) {
			textView.setText(text);
		}
	}

	private boolean isTextChanged(String text) {
		return !textView.getText().equals(text);
	}

	private String getProfileText() {
		return getViewContext().getString(R.string.sp_profile);
	}

	private String getDefaultText() {
		// Once a URL has arrived through handleUrl, it replaces the login label for logged-out
		// users until another call replaces it.
		return hasUrl() ? url : getViewContext().getString(getLoginLabelRes());
	}

	private int getLoginLabelRes() {
		return new LabelResolver().getLoginLabel(getViewContext());
	}

	private boolean hasUrl() {
		return url != null;
	}

	@Override
	public View getView() {
		return textView;
	}

	private Context getViewContext() {
		return textView.getContext();
	}

	@Override
	public void handleUrl(String url) {
		this.url = url;
		updateText();
	}

	public void release() {
		// Unregisters the view and drops the reference, so nothing can draw into it afterwards.
		configItems.unregisterView(textView);
		this.textView = null;
	}

}
