/*
 * Represents one asset of a content stack, built from its XML element. The constructor turns every
 * assetRendition element under it into a ContentResource, in document order. The content type,
 * width, height and path all come from the first rendition of kind CONTENT, and the thumbnail
 * comes from the first rendition of kind THUMBNAIL. Every lookup rescans the list, so the results
 * always follow the renditions held now.
 */
package com.ralsavia.folioreader;

import java.util.ArrayList;

import com.ralsavia.folioreader.Folio.ContentType;
import com.ralsavia.folioreader.Folio.ViewType;
import com.ralsavia.folioreader.content.AssetConfig;
import com.ralsavia.folioreader.content.ContentResource;
import com.ralsavia.folioreader.content.OverlayElement;
import com.ralsavia.folioreader.helper.XmlUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AssetData extends OverlayElement {

	private String name = null;

	private final ArrayList<ContentResource> renditions = new ArrayList<ContentResource>();

	public AssetData(ContentStackData contentStack, Element assetElt) {
		super(contentStack, assetElt);

		// getElementsByTagName matches descendants at any depth, so renditions nested deeper under
		// the asset are collected too.
		NodeList rendList = assetElt.getElementsByTagName("assetRendition");
		for (int r = 0; r < rendList.getLength(); r++) {
			Element rendElt = (Element) rendList.item(r);
			renditions.add(new ContentResource(this, rendElt));
		}

	}

	public ArrayList<ContentResource> getRenditions() {
		return renditions;
	}

	/**
	 * Linear scan that returns the first non-null rendition whose role equals type, or null when
	 * none matches.
	 */
	public ContentResource findRendition(ViewType type) {
		ContentResource rendition = null;
		for (int r = 0; r < renditions.size(); r++) {
			rendition = renditions.get(r);
			if (rendition != null && rendition.getRole() == type) {
				return rendition;
			}
		}

		return null;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private ContentResource findContentRendition() {
		return XmlUtils.findFirstOfKind(this.getRenditions(),
				ViewType.CONTENT);
	}

	@Override
	public ContentType getContentType() {
		// With no CONTENT rendition the type is null, and width and height below fall back to 0.
		ContentResource cr = findContentRendition();
		return (cr != null) ? cr.getType() : null;
	}

	@Override
	public float getWidth() {
		ContentResource cr = findContentRendition();
		return (cr != null) ? (float) cr.getSize().getWidth() : 0;
	}

	@Override
	public float getHeight() {
		ContentResource cr = findContentRendition();
		return (cr != null) ? (float) cr.getSize().getHeight() : 0;
	}

	public Object getSelf() {
		return this;
	}

	@Override
	public String getPath() {
		ContentResource contentResource = findContentRendition();
		return (contentResource != null) ? contentResource.getSource() : null;
	}

	public AssetConfig getThumbnail() {
		ContentResource cr = XmlUtils.findFirstOfKind(this.getRenditions(),
				ViewType.THUMBNAIL);
		// A new AssetConfig is built on every call from the thumbnail's source and size; null
		// means the asset has no THUMBNAIL rendition.
		return (cr != null) ? new AssetConfig(cr.getSource(), cr.getSize()) : null;
	}
}
