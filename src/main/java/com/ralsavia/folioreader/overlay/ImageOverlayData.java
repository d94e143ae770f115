/*
 * Reads an image overlay's background colors and alignment from optional child elements. The
 * normal background defaults to black at alpha 0.0, so it is fully transparent unless configured,
 * while the PDF background defaults to opaque white. Each color and its alpha are stored apart and
 * combined every time a getter is called. Alignment defaults to centered both vertically and
 * horizontally.
 */
package com.ralsavia.folioreader.overlay;

import android.graphics.Color;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;

import org.w3c.dom.Element;

public class ImageOverlayData extends OverlayData {

	private static final Folio.OverlayVertical DEFAULT_VERTICAL_JUSTIFICATION = Folio.OverlayVertical.PP_IMAGE_OVERLAY_CENTERVERTICAL;
	private static final Folio.OverlayHorizontal DEFAULT_HORIZONTAL_JUSTIFICATION = Folio.OverlayHorizontal.PP_IMAGE_OVERLAY_CENTERHORIZONTAL;
	private int backgroundColor;
	private float backgroundAlpha;
	private int pdfBackgroundColor;
	private float pdfBackgroundAlpha;
	private Folio.OverlayVertical verticalJustification;
	private Folio.OverlayHorizontal horizontalJustification;

	public ImageOverlayData(FolioItem parent, Element element) {
		super(parent, element);
		
		backgroundColor = XmlUtils.getColorChild(element, "backgroundColor", Color.BLACK, true);
		backgroundAlpha = (float) XmlUtils.getDoubleChild(element, "backgroundAlpha", 0.0, true );
		pdfBackgroundColor = XmlUtils.getColorChild(element, "pdfBackgroundColor", Color.WHITE, true);
		pdfBackgroundAlpha = (float) XmlUtils.getDoubleChild(element, "pdfBackgroundAlpha", 1.0, true);

		// justification policy
		verticalJustification = XmlUtils.getVerticalAlignment(element, "verticalJustification", DEFAULT_VERTICAL_JUSTIFICATION, true);
		horizontalJustification = XmlUtils.getHorizontalAlignment(element, "horizontalJustification", DEFAULT_HORIZONTAL_JUSTIFICATION, true);
	}

	/**
	 * Turns an alpha from 0.0 to 1.0 into an 8-bit channel by truncation, which replaces the
	 * color's own alpha: 0.5 gives (int)127.5 = 127, and 1.0 gives 255. Values outside that range
	 * are passed on without clamping.
	 */
	private int applyAlpha(int color, float alpha) {
		return Color.argb((int)(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
	}

	public int getBackgroundColor() {
		return applyAlpha(backgroundColor, backgroundAlpha);
	}

	public int getPdfBackgroundColor() {
		return applyAlpha(pdfBackgroundColor, pdfBackgroundAlpha);
	}

	public Folio.OverlayVertical getVerticalJustification() {
		return verticalJustification;
	}

	public Folio.OverlayHorizontal getHorizontalJustification() {
		return horizontalJustification;
	}
}
