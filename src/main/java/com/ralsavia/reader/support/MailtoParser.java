package com.ralsavia.reader.support;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the address, subject, cc and body pulled from a mailto link; each field is an empty string
 * when its parameter is absent, never null.
 */
public class MailtoParser
{
	private String address;
	private String subject;
	private String cc;
	private String body;
	
	private MailtoParser(String _address, String _subject, String _cc, String _body) {
		address = _address;
		subject = _subject;
		cc = _cc;
		body = _body;
	}
	
	private MailtoParser() {
	}
	
	/**
	 * Create a MailtoParser object.
	 * Mailto link can be in the two forms: 
	 *   - mailto:address@address.ext?subject=subject&cc=cc&body=body
	 *   - subject=subject&cc=cc&body=body
	 * @param mailtoUrl a mailto link, both full and partial format can be used
	 * @return MailtoParser instance
	 */
	public static MailtoParser parse(String mailtoUrl) {
		// Each value is decoded only after splitting, so an encoded "&" or "?" inside a value
		// stays part of that value.
		String url = mailtoUrl;
		
		String address = extractParam(url, "mailto");
		String subject = extractParam(url, "subject");
		String body = extractParam(url, "body");
		String cc = extractParam(url, "cc");

		return new MailtoParser(address, subject, cc, body);
	}
	
	private static String extractAddress(String url) {
		String address = "";

		// Address runs up to the first "?"; a link with no query falls back to everything after
		// "mailto:".
		Pattern pattern = Pattern.compile( "mailto:(.*?)\\?" );
		Matcher matcher = pattern.matcher( url );
		if ( matcher.find() ) {
			address = matcher.group(1);
		} else {
			String[] parts = url.split("mailto:");
			if (parts.length==2) {
				address = parts[1];
			}
		}
		return address;
	}
	
	private static String extractParam(String url, String label) {
		String value = "";
		
		if ( label.compareTo("mailto") == 0 ) {
			value = extractAddress(url);
		} else {
			// The lazy group stops at the first "&", so a parameter followed by another keeps only
			// its own value; the last parameter has no trailing "&" and falls through to the split
			// below.
			Pattern pSubject = Pattern.compile( label+"=(.*?)\\&", Pattern.DOTALL );
			Matcher mSubject = pSubject.matcher( url );
			
			if ( mSubject.find() ) {
				value = mSubject.group(1);
			} else {
				// Split fallback only accepts exactly one occurrence of the label; a label
				// appearing twice, or as the tail of another name such as "bcc=" for "cc", yields
				// two or more parts and leaves the value empty.
				String[] parts = url.split(label+"=");
				if (parts.length==2) {
					value = parts[1];
				}
			}
		}
		
		return URLDecoder.decode(value);
	}
	
	public String getAddress() {
		return address;
	}

	public String getSubject() {
		return subject;
	}

	public String getCc() {
		return cc;
	}

	public String getBody() {
		return body;
	}
}
