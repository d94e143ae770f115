/*
 * Static helpers that read typed values out of DOM elements and return a caller-supplied default
 * when a value is absent. Child-text readers go through getChildText, which gathers matches with
 * findElementsByTag or collectMatchingElements and reads only the first text node of the first
 * match. Attribute readers call getAttribute directly. getPoint and getRectangle build geometry
 * from the first matching element, while computeScale and applyLayout size and place overlay
 * views.
 */
package com.ralsavia.folioreader.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.content.ContentResource;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

	/**
	 * Any failure while reading the first match yields defaultValue, for example no match, no
	 * child node or a null node value; blank text also keeps the default.
	 */
	public static String getChildText(Element parent, String childTagName, String defaultValue, boolean recursive) {
		String result = defaultValue;
		if(parent != null) {

			List<Element> children = new ArrayList<Element>();
			// Recursive mode also counts parent itself as a match.
			if(recursive) {
				collectMatchingElements(parent, childTagName, children);
			} else {
				findElementsByTag(parent, childTagName, children);
			}
			Element child = null;
			boolean validText = false;

			try {
				child = children.get(0);
				String text = child.getChildNodes().item(0).getNodeValue();
				validText = !isBlank(text);
				if(validText) {
					result = text;
				}
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	public static double getDoubleAttribute(Element element, String attributeName, double defaultValue) {
		// An empty or malformed attribute throws inside the try and leaves defaultValue unchanged.
		String doubleString = element.getAttribute(attributeName).toUpperCase();
		
		try {
			defaultValue = Double.valueOf(doubleString);
		} catch (Exception e) {}
		
		return defaultValue;
	}

	public static <T extends Enum<T>> T getEnumAttribute(Element oe, String attributeName, T defaultValue, Class<T> enumClass) {
		// Upper-casing means only upper-case constant names can match; for example left maps to a
		// constant LEFT if the enum has one, and otherwise the default stays.
		String enumString = oe.getAttribute(attributeName).toUpperCase();
		
		if(!TextUtils.isEmpty(enumString)) {
			try {
				defaultValue = Enum.valueOf(enumClass, enumString);
			} catch (Exception e) {}
		}
		
		return defaultValue;
	}

	public static boolean getBooleanAttribute(Element oe, String attributeName, boolean defaultValue) {
		String booleanString = oe.getAttribute(attributeName).toUpperCase();
		
		try {
			// A missing attribute keeps the default; any text other than true gives false.
			if(!TextUtils.isEmpty(booleanString)) {
				defaultValue = Boolean.valueOf(booleanString);
			}
		} catch (Exception e) {}
		
		return defaultValue;
	}

	public static Date getDateAttribute(Element element, String attributeName, Date defaultValue) {
		// Date.parse throws on text it cannot parse, including a missing attribute, and that
		// leaves defaultValue.
		String dateString = element.getAttribute(attributeName).toUpperCase();
		
		try {
			defaultValue = new Date(Date.parse(dateString));
		} catch (Exception e) {}
		
		return defaultValue;
	}


	/**
	 * Checks if the string is null, empty or a single space.
	 * @param string the string to check.
	 */
	
	public static boolean isBlank(String string){
		
		if (string==null||string.equals("")||string.equals(" ")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * getElementsByTagName matches every descendant with that name in document order, so matches
	 * are appended in that order after anything already in the list.
	 */
	public static void findElementsByTag(Element parent, String childTagName, List<Element> results) {
		NodeList children = parent.getElementsByTagName(childTagName);
		for(int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if(n.getNodeName().equalsIgnoreCase(childTagName)) {
				Element e = (Element) n;
				results.add(e);
			}
		}
	}
	
	public static void collectMatchingElements(Element parent, String childTagName, List<Element> results) {
		findElementsByTag(parent, childTagName, results);

		// The parent is appended last, so readers that take index 0 use the parent only when no
		// descendant matches.
		if(parent.getTagName().equals(childTagName)) {
			results.add(parent);
		}
	}
	
	/**
	 * Reads the full text content of the first descendant with the tag, upper-cased, and falls
	 * back to defaultValue when there is no such child or no constant of that name.
	 */
	public static <T extends Enum<T>> T getEnumChildText(Element parent, String childTagName, T defaultValue, Class<T> enumClass, boolean recursive) {
		
		T result = defaultValue;
		String enumString = null;
		
		NodeList children = parent.getElementsByTagName(childTagName);
		int childrenCount = children.getLength();
		
		if(childrenCount > 0) {
			//HERE IT IS CHECKING JUST ON 1st NODE
			Node child = children.item(0);
			if(child != null) {
				enumString = child.getTextContent().toUpperCase();
			}
		}
		
		if(enumString != null) {
			try {
				result = Enum.valueOf(enumClass, enumString);
			} catch (Exception e) {}
		}
		
		return result;

	}
	
	public static boolean getBooleanChild(Element parent, String childTagName, boolean defaultValue, boolean recursive) {
		boolean result = defaultValue;
		// Only the first descendant with the tag is read; parseBoolean gives true only for the
		// text true in any case, so any other text yields false rather than the default.
		Element child = (Element) parent.getElementsByTagName(childTagName).item(0);
		if (child != null) {
			result = Boolean.parseBoolean(child.getFirstChild().getNodeValue());
		}
		
		return result;
	}
	
	/**
	 * Missing or blank text keeps the default, but non-numeric text makes parseInt throw
	 * NumberFormatException to the caller.
	 */
	public static int getIntChild(Element parent, String name, int defaultValue, boolean recursive) {
		int result = defaultValue;
		String intString = getChildText(parent, name, null, recursive);
		if(intString != null) {
			result = Integer.parseInt(intString);
		}
		return result;
	}

	public static double getDoubleChild(Element parent, String name, double defaultValue, boolean recursive) {
		double result = defaultValue;
		String doubleString = getChildText(parent, name, null, recursive);
		if(doubleString != null) {
			result = Double.parseDouble(doubleString);
		}
		return result;
	}

	private static float getFloatAttribute(Element element, String attributeName, float defaultValue) {
		float result = defaultValue;
		String reps = element.getAttribute(attributeName);
		// getAttribute returns an empty string for a missing attribute, so that case uses
		// the default.
		if (!isBlank(reps)) {
			result = Float.parseFloat(reps);
		}
		return result;
	}
	
	/**
	 * A missing or blank attribute keeps the default; non-integer text makes parseInt throw.
	 */
	public static int getIntAttribute(Element element, String attributeName, int defaultValue) {
		int result = defaultValue;
		String reps = element.getAttribute(attributeName);
		if (!isBlank(reps)) {
			result = Integer.parseInt(reps);
		}
		return result;
	}
	
	/**
	 * Only text that starts with 0x is parsed, as six hex digits in red, green, blue order; for
	 * example 0xFF8000 gives red 255, green 128, blue 0 at full alpha.
	 */
	public static int getColorChild(Element parent, String childTagName, int defaultValue, boolean recursive) {
		int result = defaultValue;
		String colorString = getChildText(parent, childTagName, null, recursive);
		if(colorString != null && colorString.startsWith("0x")) {
			colorString = colorString.substring(2);
			int red = Integer.valueOf(colorString.substring(0, 2), 16);
			int green = Integer.valueOf(colorString.substring(2, 4), 16);
			int blue = Integer.valueOf(colorString.substring(4, 6), 16);
			result = Color.rgb(red, green, blue);
		}
		return result;
	}

	
	/**
	 * The match is exact and case-sensitive: only top, center or bottom change the result, so Top
	 * or an unknown word returns defaultAlignment.
	 */
	public static Folio.OverlayVertical getVerticalAlignment(Element target, String childTagName, Folio.OverlayVertical defaultAlignment, boolean recursive) {
		String alignment = getChildText(target, childTagName, null, recursive);
		if(!TextUtils.isEmpty(alignment)) {
			switch(alignment) {
				case "top":
					defaultAlignment = Folio.OverlayVertical.PP_IMAGE_OVERLAY_TOP;
					break;
				case "center":
					defaultAlignment = Folio.OverlayVertical.PP_IMAGE_OVERLAY_CENTERVERTICAL;
					break;
				case "bottom":
					defaultAlignment = Folio.OverlayVertical.PP_IMAGE_OVERLAY_BOTTOM;
					break;
			}
		}

		return defaultAlignment;
	}
	
	/**
	 * Uses the same exact matching as getVerticalAlignment, with left, center and right.
	 */
	public static Folio.OverlayHorizontal getHorizontalAlignment(Element target, String childTagName, Folio.OverlayHorizontal defaultAlignment, boolean recursive) {
		String alignment = getChildText(target, childTagName, null, recursive);
		if(!TextUtils.isEmpty(alignment)) {
			switch(alignment) {
				case "left":
					defaultAlignment = Folio.OverlayHorizontal.PP_IMAGE_OVERLAY_LEFT;
					break;
				case "center":
					defaultAlignment = Folio.OverlayHorizontal.PP_IMAGE_OVERLAY_CENTERHORIZONTAL;
					break;
				case "right":
					defaultAlignment = Folio.OverlayHorizontal.PP_IMAGE_OVERLAY_RIGHT;
					break;
			}
		}
		
		return defaultAlignment;
	}
	
	public static PointF getPoint(Element target) {
		PointF result = null;
		if(target != null) {
			List<Element> pointElements = new ArrayList<>();
			XmlUtils.collectMatchingElements(target, "point", pointElements);
			
			// No matching element leaves pointElement null.
			Element pointElement = pointElements.isEmpty() ? null : pointElements.get(0);
			if(pointElement != null) {
				// A missing x or y attribute becomes 0, so a point with only x=5 gives (5, 0).
				float x = XmlUtils.getFloatAttribute(pointElement, "x", 0);
				float y = XmlUtils.getFloatAttribute(pointElement, "y", 0);
				
				result = new PointF(x,y);
			}
		}
		return result;
	}
	
	public static Rect getRectangle(Element target) {
		Rect result = null;
		if(target != null) {
			List<Element> rectElements = new ArrayList<>();
			XmlUtils.collectMatchingElements(target, "rectangle", rectElements);
			
			Element rectElement = rectElements.isEmpty() ? null : rectElements.get(0);
			if(rectElement != null) {
				int x = (int) XmlUtils.getDoubleAttribute(rectElement, "x", 0);
				int y = (int) XmlUtils.getDoubleAttribute(rectElement, "y", 0);
				int width = (int) XmlUtils.getDoubleAttribute(rectElement, "width", 0);
				int height = (int) XmlUtils.getDoubleAttribute(rectElement, "height", 0);
				
				// Rect takes right and bottom edges, so x=10, y=20, width=30, height=40 gives left
				// 10, top 20, right 40, bottom 60; the int casts truncate fractional values first.
				result = new Rect(x, y, width + x, height + y);
			}
		}
		return result;
	}


	/**
	 * Returns the first resource whose role equals kind, or the first element of source when none
	 * matches; an empty list gives null.
	 */
	public static ContentResource findFirstOfKind(ArrayList<ContentResource> source, Folio.ViewType kind) {
		ContentResource result = null;
		if(source.size() > 0) {
			result = source.get(0);
			for(ContentResource resource : source) {
				if(resource.getRole() == kind) {
					result = resource;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Picks the smaller of the two screen-to-bounds ratios so that the bounds fit on screen. In
	 * portrait the bounds width is set against screen height. For example, a landscape screen of
	 * 1920x1080 with bounds 1024x768 gives min(1.875, 1.406), about 1.406.
	 */
	public static float computeScale(Context ctx, boolean isLandscape, int bounds_w, int bounds_h) {
		float ret = 1.0f;
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		float vert = (float) displayMetrics.heightPixels / (isLandscape ? bounds_h : bounds_w);
		float horiz = (float) displayMetrics.widthPixels / (isLandscape ? bounds_w : bounds_h);
		ret = Math.min(horiz, vert);
		
		return ret;
	}
	
	/**
	 * Sizes the view to the rectangle and places it by top and left margins in a RelativeLayout; a
	 * null rect leaves the view untouched and is returned as is.
	 */
	public static Rect applyLayout(final Rect rect, final FolioOverlayView view, final float scaler, final boolean lockAspectRatio, final boolean forceImageVisible) {
		if (rect != null) {
			int containerWidth = rect.width();
			int containerHeight = rect.height();
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
			layoutParams.topMargin = rect.top;
			layoutParams.leftMargin = rect.left;
			view.updateLayout(layoutParams, scaler, lockAspectRatio, forceImageVisible);
		}
		return rect;
	}


}
