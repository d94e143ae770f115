/*
 * Describes one page render job: the page, target PageView, cache key, quality flag and index,
 * plus optional scale and origin. Issue and page index come from the page when one is given;
 * otherwise subclasses set them.
 */
package com.ralsavia.reader.cache;

import android.graphics.PointF;

import com.ralsavia.reader.PageView;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.issue.PPPage;

class RenderRequest {

	private final PageView renderer;
	private final PPPage page;
	protected final int index;
	protected final boolean highQuality;
	protected final String key;
	protected int scale;
	protected int pageIndex;
	protected PPIssue issue;
	private PointF origin;

	RenderRequest(PPPage page, PageView renderer, String key, boolean highQuality, int index) {
		this.page = page;
		this.renderer = renderer;
		this.key = key;
		this.highQuality = highQuality;
		this.index = index;
		// A null page leaves issue null and page index 0 until a subclass sets them.
		if (page != null) {
			setIssue(page.getIssue());
			setPageIndex(page.getIndex());
		}
	}

	/**
	 * Only this constructor sets origin and scale; the shorter one leaves origin null and scale 0.
	 */
	RenderRequest(PPPage page, PageView renderer, String key, boolean highQuality, int index, int scale, PointF origin) {
		this(page, renderer, key, highQuality, index);
		this.origin = origin;
		this.scale = scale;
	}

	protected void setIssue(PPIssue issue) {
		this.issue = issue;
	}

	protected void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Requests with equal keys match regardless of their other fields, so list lookups treat them
	 * as the same job.
	 */
	@Override
	public boolean equals(Object o) {//TODO but what about scale, page indexes and origin?
		return ((RenderRequest) o).key.equals(key);
	}

	public PageView getRenderer() {
		return renderer;
	}

	public PointF getOrigin() {
		return origin;
	}
}
