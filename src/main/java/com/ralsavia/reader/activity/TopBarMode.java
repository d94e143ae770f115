/*
 * Maps a label to a top bar mode, ignoring case, so "TopFixed" gives TOPFIXED; null or unknown
 * labels fall back to TOPAUTOHIDE.
 */
package com.ralsavia.reader.activity;

public enum TopBarMode {
	TOPFIXED("topfixed"),
	TOPAUTOHIDE("topautohide"),
	TOPOVERLAY("topoverlay");
	
	private final String label;
	
	private TopBarMode(String label) {
		this.label = label;
	}
	
	public static TopBarMode fromLabel(String s) {
		if (s != null) {
			for (TopBarMode m : TopBarMode.values()) {
				if (s.equalsIgnoreCase(m.label)) {
					return m;
				}
			}
		}
		
		return TopBarMode.TOPAUTOHIDE;
	}
}
