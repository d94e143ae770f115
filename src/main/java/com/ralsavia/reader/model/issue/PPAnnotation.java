/*
 * Holds one page annotation: its bounds, link, caption, text, media type, label, position and
 * source, plus visible and preview flags. The constructor rewrites .mpv links on one video host to
 * .mp4, and the other methods classify the annotation and compare annotations by their text form.
 */
package com.ralsavia.reader.model.issue;

import android.graphics.Rect;
import android.text.TextUtils;

import com.ralsavia.reader.model.Alignment;
import com.ralsavia.reader.support.RalsaviaUtilities;

public final class PPAnnotation {
	
	private final Rect bounds;
	private final String url;
	private final String caption;
	private final String text;
	private final String mediaType;
	private final Alignment source;
    private final String label;
    private final int position;
	
	private boolean visible = true;
	private boolean preview = false;
	
	
	/**
	 * Links are only rewritten when they start with exactly this prefix.
	 */
	final String BASE_URL = "http://video.example/tv/file/";

	public PPAnnotation(
			Rect r, String url, String caption, String text, String mediaType, 
			String label, int position, boolean visible, boolean preview, Alignment source) {
		
		this.bounds = r;
        this.position = position;
		this.url = toMp4Url(url);
		this.caption = caption;
		this.text = text;
		this.mediaType = mediaType;
		this.visible = visible;
		this.source = source;
        this.label = label;
        this.preview = preview;
	}
    
    private String toMp4Url(String url) {
        if (url != null) {
            
            if (url.startsWith(BASE_URL) && url.endsWith(".mpv")) {
                
                // Takes the file name between the last slash and the four-character suffix, so
                // BASE_URL + "ab12cd3/x/clip.mpv" gives "clip".
                String name = url.substring(url.lastIndexOf("/")+1, url.length()-4);
                // Keeps BASE_URL plus the next eight characters, drops whatever follows them, and
                // appends name.mp4, so the example becomes BASE_URL + "ab12cd3/clip.mp4".
                return String.format("%s%s.mp4", url.substring(0, BASE_URL.length()+8), name);
                
            }
        }
        
        return url;
    }

	public Rect getBounds() {
        return this.bounds;
    }

	public String getUrl() {
        return this.url;
    }

    public boolean hasCaption() {
        return !TextUtils.isEmpty(this.caption);
    }

    public String getMediaType() {
        return this.mediaType;
    }

    public boolean isPreview() {
        return this.preview;
    }

    @Override
	public String toString() {

        return "PPAnnotation - V='" + 
			    	this.bounds.toString() + 
			    	"' U='" + 
			    	this.url + 
			    	"' M='" + 
			    	this.mediaType + 
			    	"' T='" +
			    	this.text + 
			    	"'";

	}

	/**
	 * Equality compares toString texts, so only bounds, url, mediaType and text count, while
	 * caption, label, position, flags and source are ignored.
	 */
	@Override
	public boolean equals(Object object) {

		boolean result = false;
		
		if (super.equals(object)) {
			result = true;
		} else if (object instanceof PPAnnotation) {
			if (object.toString().equals(this.toString())) {
				result = true;
			} 
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		// A constant hash stays consistent with the text-based equals.
		return 1;
	}

	public int getPosition() {
		return this.position;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public Alignment getSource() {
		return this.source;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Checks video, then gallery, then audio, and the first match wins; an empty string means no
	 * match.
	 */
	public String getKind() {
		
        String kind = "";
        
        if (RalsaviaUtilities.isVideoUrl(this.url)) {
            kind = "video";
        } else if (RalsaviaUtilities.isGalleryUrl(this.url)) {
            kind = "gallery";
        } else if (RalsaviaUtilities.isAudioUrl(this.url)) {
            kind = "audio";
        }

        return kind;
	}

    /**
     * True for a video or gallery link, or for a media type naming a gallery or video; audio links
     * alone don't count.
     */
    public boolean isMedia() {
        
        boolean urlMedia = (this.url != null) && (RalsaviaUtilities.isVideoUrl(this.url) || RalsaviaUtilities.isGalleryUrl(this.url)); 
        boolean typeMedia = (mediaType != null) && (mediaType.contains("gallery") || mediaType.contains("video") || mediaType.contains("onlinevideo"));
        
        return urlMedia || typeMedia;
    }
    
    public boolean isArticle() {
        
        boolean result = (mediaType != null) && (mediaType.contains("article"));
        
        return result;
    }
}
