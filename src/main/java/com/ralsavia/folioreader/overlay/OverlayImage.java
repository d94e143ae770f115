package com.ralsavia.folioreader.overlay;

import android.net.Uri;
import android.text.TextUtils;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PageSize;
import com.ralsavia.folioreader.content.OverlayElement;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Contains the information related to an Overlay Image
 * The class is responsible of decide which is the asset path to use based on the scale factor
 * of the device.
 */
public class OverlayImage extends OverlayElement {

	private final Folio.ContentType type;
	private final PageSize size;
	private final Uri uri;
	private final String tag;

	public OverlayImage(OverlayData root, Element node, Element assetNode) {
		super(root, node);
		
		// image
		id = node.getAttribute("id");

		String path = "";
		// Alternate assets are considered only at density scale 2.0 or more; lower densities use
		// the text path unchanged.
		if (RalsaviaUtilities.getDensityScale()>=2.0) {
			path = resolveSource(node, assetNode);
		}else {
			path = node.getTextContent();
		}

		uri = this.getContentStack().resolveUri(path, false);
		
		// Width and height default to 0 when the attributes are missing.
		type = XmlUtils.getEnumAttribute(node, "type", Folio.ContentType.RASTER, Folio.ContentType.class);

		tag = node.getAttribute("tag");

		double width = XmlUtils.getDoubleAttribute(node, "width", 0.0);
		double height = XmlUtils.getDoubleAttribute(node, "height", 0.0);
		size = new PageSize(width, height);
	}
	
	public PageSize getSize() {
		return size;
	}
	
	public Uri getUri() {
		return uri;
	}

	@Override
	public Folio.ContentType getType() {
		return type;
	}

	@Override
	public float getHeight() {
		return (float) size.getHeight();
	}

	@Override
	public float getWidth() {
		return (float) size.getWidth();
	}

	@Override
	public String getSourceUrl() {
		return uri.toString();
	}

	public String getTag() {
		return tag;
	}

	private String resolveSource(Element node, Element assetNode) {
		String path = node.getTextContent();
		if (assetNode != null) {
			String base = assetNode.getAttribute("basePath");
			String stem = "";
			NodeList nodes = assetNode.getElementsByTagName("overlayAssetAlternate");
			// The last alternate whose scale does not exceed the device density wins, so
			// alternates should be listed in ascending scale.
			for (int j = 0; j < nodes.getLength(); ++j) {
				Element rawAlternateNode = (Element) nodes.item(j);
				float scale = (float)XmlUtils.getDoubleAttribute(rawAlternateNode, "scale", 0);
				// checking for maximum alternative value
				if (RalsaviaUtilities.getDensityScale()>=(double)scale) {
					stem = rawAlternateNode.getAttribute("path");
				}
			}
			if (!TextUtils.isEmpty(stem) && !TextUtils.isEmpty(base)) {
				// Replaces every occurrence of basePath in the path; without a basePath the path
				// stays as it is.
				path = path.replace(base, stem);
			}
		}
		return path;
	}
}
