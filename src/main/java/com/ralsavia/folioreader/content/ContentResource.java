/*
 * Builds one rendition of an asset from an XML element, reading its role, content type, overlay
 * flag, page size and source, and exposes them through getters. Attributes that are missing fall
 * back to defaults: a content role, raster type, no overlays and a zero size. The source is
 * resolved into a URL through the parent's content stack.
 */
package com.ralsavia.folioreader.content;

import android.net.Uri;
import android.text.TextUtils;

import com.ralsavia.folioreader.AssetData;
import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.Folio.ContentType;
import com.ralsavia.folioreader.Folio.ViewType;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.PageSize;
import com.ralsavia.folioreader.helper.XmlUtils;

import org.w3c.dom.Element;

public class ContentResource extends FolioItem {

	public Folio.ViewType getRole() {
		return role;
	};
	
	public Folio.ContentType getType() { 
		return type; 
	};
	
	public boolean isContent() { 
		return role == ViewType.CONTENT; 
	};
	
	public boolean isWeb()	{
		return type == ContentType.WEB;
	};
	 	
	public PageSize getSize() {
		return size;
	};
	
	public String getSource() { 
		return source; 
	};
	
	/**
	 * Returns Uri.EMPTY instead of null when no source was set, so callers can use the result
	 * without a null check.
	 */
	public Uri getSourceUri() {
		Uri uri = Uri.EMPTY;
		if(!TextUtils.isEmpty(source)) {
			uri = Uri.parse(source);
		}
		
		return uri;
	}

	private final Folio.ViewType role;
	private final Folio.ContentType type;
	private int index;
	private final boolean includesOverlays;
	private final PageSize size;
	private String source;
	
	public ContentResource(AssetData parent, Element element) {
		super(parent);
		
		role = XmlUtils.getEnumAttribute(element, "role", ViewType.CONTENT, ViewType.class);		  // parse attribute "role"
		type = XmlUtils.getEnumAttribute(element, "type", ContentType.RASTER, ContentType.class); // parse attribute "type"
		includesOverlays = XmlUtils.getBooleanAttribute(element, "includesOverlays", false);		  // parse attribute "includesOverlays"
		
		// With no width or height attribute, PageSize is built as 0 by 0.
		double pageWidth = XmlUtils.getDoubleAttribute(element, "width", 0);
		double pageHeight = XmlUtils.getDoubleAttribute(element, "height", 0);
		size = new PageSize(pageWidth, pageHeight);
		
		String sourceString = element.getAttribute("source");
		// An absent or empty source attribute leaves source null, so getSource returns null.
		if(!TextUtils.isEmpty(sourceString)) {
			source = getContentStack().buildUrl(sourceString, false, 0);
			index = 0;
		}
				
	}
}
