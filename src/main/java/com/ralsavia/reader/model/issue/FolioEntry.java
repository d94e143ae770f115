/*
 * Immutable value object built from the feed's strings. Its compareTo parses the dimensions on
 * every comparison instead of storing numbers. Only url, width, height and version have getters;
 * targetViewer and description are kept but not exposed.
 */
package com.ralsavia.reader.model.issue;

/**
 * One folio rendition listed in an issue feed. Renditions sort from the smallest to the largest
 * page size (narrow side first, then wide side); a size that is not a number sorts first.
 */
class FolioEntry implements Comparable<FolioEntry> {

    private final String url;
    private final String targetViewer;
    private final String width;
    private final String height;
    private final String description;
    private final String version;

    FolioEntry(String url, String targetViewer, String width, String height, String description, String version) {
        this.url = url;
        this.targetViewer = targetViewer;
        this.width = width;
        this.height = height;
        this.description = description;
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    /** The narrow page dimension. */
    public String getWidth() {
        return width;
    }

    /** The wide page dimension. */
    public String getHeight() {
        return height;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int compareTo(FolioEntry other) {
        // Numeric parsing matters for order: widths "768" and "1024" compare as 768 < 1024,
        // whereas a string comparison would put "1024" first. Equal widths fall through to the
        // height comparison.
        int result = Long.compare(toNumber(width), toNumber(other.width));
        return result != 0 ? result : Long.compare(toNumber(height), toNumber(other.height));
    }

    private static long toNumber(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Long.MIN_VALUE makes an unparseable size compare below every real number, and two
            // unparseable sizes compare equal. A null size also lands here, since parseLong throws
            // NumberFormatException for null.
            return Long.MIN_VALUE;
        }
    }
}
