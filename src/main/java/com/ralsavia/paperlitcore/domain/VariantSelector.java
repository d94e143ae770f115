package com.ralsavia.paperlitcore.domain;

import android.util.DisplayMetrics;
import android.util.Log;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.issue.IssueAccessState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VariantSelector class filters and sorts the collections of Variants for use by the Issue class.
 * Variants are selected by display type, access state, tags and format, in the order hpub, folio, pdf.
 */
public final class VariantSelector {
	private final DisplayMetrics metrics;
	private final String displayType;

	public VariantSelector(DisplayMetrics metricsInUse, PPApplication.DisplayType displayType) {
		metrics = metricsInUse;
		// Any display type other than tablet or phone throws, so an Issue cannot be built for it.
		switch (displayType) {
			case DISPLAY_TABLET:
				this.displayType = "tablet";
				break;
			case DISPLAY_PHONE:
				this.displayType = "phone";
				break;
			default:
				throw new kotlin.NoWhenBranchMatchedException();
		}
	}

	public final ArrayList<Variant> parseVariants(JSONArray variantsJSON) {
		ArrayList<Variant> parsedVariants = new ArrayList();
		if (variantsJSON.length() > 0) {
			try {
				collectVariants(variantsJSON, parsedVariants, displayType);
				// Universal variants are used only when no variant matches this device type.
				if (parsedVariants.isEmpty()) {
					collectVariants(variantsJSON, parsedVariants, "universal");
				}
			} catch (JSONException e) {
				Log.e("Issue", "Problem occurred parsing variants");
				e.printStackTrace();
			}
		}
		return parsedVariants;
	}

	private final void collectVariants(JSONArray array, ArrayList<Variant> list, String type) throws JSONException {
		int length = array.length();

		for (int i = 0; i < length; i++) {
			Object variantObject = array.get(i);
			if (isPresent(variantObject)) {
				String variantJson = variantObject.toString();
				Variant variant = new Variant().parse(variantJson);
				if (variant.isPlatform(type)) {
					list.add(variant);
				}
			}
		}
	}

	private final boolean isPresent(Object o1) {
		// Skips Java null, JSON null, and the literal string "null".
		return o1 != null && !o1.equals("null") && !o1.equals(JSONObject.NULL);
	}

	public final String getVariantValue(IssueAccessState issueStatus, boolean owned, boolean previewOnly, String key,
	                                    ArrayList<Variant> variants, int[] tags, Issue fallback) {
		// Get the selected variant , possibly null
		Variant selectedVariant = selectVariant(issueStatus, owned, previewOnly, variants, tags);
		// Check if it is non-null and return its value of the specified key, if not return the fallback's value
		return (selectedVariant != null) ? selectedVariant.getStringValue(key) : fallback.getStringValue(key);
	}

	public final String getVariantTypeOr(IssueAccessState issueStatus, boolean owned, boolean previewOnly,
	                                     ArrayList<Variant> variantToSearchIn, int[] tags, String defaultIfNotFound) {
		Variant selectedVariant = selectVariant(issueStatus, owned, previewOnly, variantToSearchIn, tags);
		if (selectedVariant != null && selectedVariant.getType() != null) {
			return selectedVariant.getType();
		}
		return defaultIfNotFound;
	}


	/**
	 * Return the id of the selected variant
	 * @param issueStatus the state of this issue
	 * @param tags an optional filter on variant tags
	 * @return the id value, or -1 if no variant is selected
	 */
	public final int getSelectedVariantId(IssueAccessState issueStatus, boolean owned, boolean previewOnly,
	                                      ArrayList<Variant> variantToSearchIn, int[] tags) {
		Variant selectedVariant = selectVariant(issueStatus, owned, previewOnly, variantToSearchIn, tags);
		return (selectedVariant != null) ? selectedVariant.getVariantId() : -1;
	}

	/**
	 * Select the most appropriate variant from this list. If the status is restricted, the variants are
	 * narrowed by tags before selecting by format; otherwise they are selected by format only.
	 *
	 * @param issueStatus    the access state of the issue
	 * @param variantsToFilterOn list over which to apply the selection filter
	 * @param tagsToFind  an optional array of tags to narrow the selection.
	 *                    If specified, return a variant with one or more tags matching ids in this array.
	 *                    If None, then find a variant in the list with no tags.
	 * @return the variant matching the criteria, or null if the list is null or nothing matched.
	 */
	public final Variant selectVariant(IssueAccessState issueStatus, boolean owned, boolean previewOnly,
	                                   ArrayList<Variant> variantsToFilterOn, int[] tagsToFind) {
		Variant selectedVariant = null;

		if (variantsToFilterOn != null) {
			// previewOnly here receives Issue.isFree(), so free issues are never restricted.
			boolean statusIsRestricted = isStatusRestricted(issueStatus, owned, previewOnly);
			if (statusIsRestricted) {
				selectedVariant = selectByTags(tagsToFind, variantsToFilterOn);
			} else {
				selectedVariant = selectByFormat(variantsToFilterOn);
			}
		}
		return selectedVariant;
	}

	/**
	 * Verify if this issue is archived or downloadable. These statuses have restricted variant access.
	 * @param issueStatus
	 * @return true if this line applies.
	 */
	public final boolean isStatusRestricted(IssueAccessState issueStatus, boolean owned, boolean previewOnly) {
		// For example, an issue that is not free, not owned and ARCHIVED is restricted, while the
		// same issue once owned is not.
		return !previewOnly && isArchivedOrDownloadable(owned, issueStatus);
	}

	public final boolean isArchivedOrDownloadable(boolean owned, IssueAccessState issueStatus) {
		return !owned && (issueStatus == IssueAccessState.ARCHIVED || issueStatus == IssueAccessState.DOWNLOADABLE);
	}


	/**
	 * Given an array of tags and an array of variants,
	 * return the variant that has a tag id matching one of the tags.
	 * Without tags, variants that have no tags are considered.
	 * Falls back to the first default variant.
	 * @param tagsToFind
	 * @param variants
	 */
	private Variant selectByTags(int[] tagsToFind, ArrayList<Variant> variants) {
		ArrayList<Variant> candidates;
		if (tagsToFind != null && !(tagsToFind.length == 0)) {
			candidates = filterByTags(variants, tagsToFind);
		} else {
			candidates = filterWithoutTags(variants);
		}
		Variant selected = selectByFormat(candidates);
		// The fallback searches the whole list, not only the tag matches, and returns the first
		// variant marked default.
		return selected != null ? selected : firstAvailable(variants);
	}

	private ArrayList<Variant> filterByTags(ArrayList<Variant> variants, int[] tags) {
		ArrayList<Variant> list = new ArrayList();
		Iterator iterator = variants.iterator();
		while (iterator.hasNext()) {
			Variant variant = (Variant) iterator.next();
			if (variant.matchesTags(tags)) {
				list.add(variant);
			}
		}
		return list;
	}

	private ArrayList<Variant> filterWithoutTags(ArrayList<Variant> variants) {
		ArrayList<Variant> list = new ArrayList();
		Iterator iterator = variants.iterator();
		while (iterator.hasNext()) {
			Variant variant = (Variant) iterator.next();
			int[] tags = variant.getTags();
			if (tags == null || tags.length == 0) {
				list.add(variant);
			}
		}
		return list;
	}

	/**
	 * Return the first default variant, if any, or null
	 * @param variants the variants to search
	 */
	private Variant firstAvailable(ArrayList<Variant> variants) {
		Variant selected = null;
		Iterator iterator = variants.iterator();
		while (iterator.hasNext()) {
			Variant variant = (Variant) iterator.next();
			if (variant.isDefault()) {
				selected = variant;
				break;
			}
		}
		return selected;
	}

	private Variant selectByFormat(ArrayList<Variant> variants) {
		Variant selected = null;
		// Formats are tried in the priority order of Issue.formats, and the first format with a
		// candidate wins.
		for (String type : Issue.formats) {
			List<Variant> group = filterByType(variants, type);
			if (group.size() > 0) {
				switch (type) {
					case "hpub":
						selected = group.get(0);
						break;
					case "folio":
						selected = selectBestFit(group);
						break;
					case "pdf":
						selected = group.get(0);
						break;
				}
			}
			if (selected != null) {
				break;
			}
		}
		return selected;
	}

	/**
	 * Return the first variant, by area, that exceeds the screen, or the last one if none does.
	 */
	private Variant selectBestFit(List<? extends Variant> variants) {
		Variant bestFit = null;

		if (variants != null && !variants.isEmpty()) {
			if (variants.size() != 1) {
				// This sorts the caller's list in place by ascending area, which reorders the
				// group built by filterByType.
				kotlin.collections.CollectionsKt.sortWith((List) variants, (Comparator) (new AreaComparator()));
				Iterator iterator = variants.iterator();

				do {
					if (!iterator.hasNext()) {
						// If no variant exceeds the screen, the loop ends with bestFit on the
						// largest one.
						return bestFit;
					}
					bestFit = (Variant) iterator.next();
				} while (!bestFit.exceedsScreen(metrics));
			} else {
				bestFit = variants.get(0);
			}
		}
		return bestFit;
	}

	private ArrayList<Variant> filterByType(ArrayList<Variant> variants, String variantType) {
		ArrayList<Variant> list = new ArrayList();
		Iterator iterator = variants.iterator();
		while (iterator.hasNext()) {
			Variant variant = (Variant) iterator.next();
			if (variant.hasType(variantType)) {
				list.add(variant);
			}
		}
		return list;
	}

}
