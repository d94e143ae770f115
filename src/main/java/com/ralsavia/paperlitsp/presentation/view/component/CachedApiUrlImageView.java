package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralsavia.paperlitcore.domain.AuthInfo;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.HttpConnectionHelper;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.download.cache.ConnectionOpener;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image view which downloads its image from the APIs, adding the
 * session token to the requests when available.
 */
public class CachedApiUrlImageView extends CachedUrlImageView implements ConnectionOpener  {
	
	AuthInfo session;
	
	/**
	 * Builds the connections used to download the image from the APIs
	 */
	private HttpConnectionHelper connectionFactory;
	
	/**
	 * Creates the actual url connection.
	 * 
	 * @param url the url to which open the connection to
	 * 
	 * @return a connection to the given url
	 */
	@Override
	public HttpURLConnection openConnection(String url) throws IOException {
		// The session is injected, so this assumes initApiConnection ran outside edit mode;
		// otherwise session and connectionFactory are still null.
		HttpURLConnection connection = connectionFactory.openConnection(url);

		// The bearer header is added only when a non-empty token is present; anonymous requests go
		// out without Authorization.
		if (!TextUtils.isEmpty(session.getAuthToken())) {
			Logger.debug("Api request image: " + url);
			connection.setRequestProperty("Authorization", "Bearer " + session.getAuthToken());
		}

		return connection;
	}

	public CachedApiUrlImageView(Context context) {
		super(context);
		initApiConnection();
	}

	public CachedApiUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initApiConnection();
	}

	public CachedApiUrlImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initApiConnection();
	}

	protected void initApiConnection() {
		if (!isInEditMode()) {
			// Registers this view as the connection opener so every image download goes through
			// openConnection and can carry the token.
			urlImageListener = this;
			
			Injector.inject(this);
			
			// Created after injection, and in edit mode it is never created at all.
			connectionFactory = new HttpConnectionHelper();
		}
	}

}
