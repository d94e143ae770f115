/*
 * createFragment first asks createSupportedFragment for a built-in panel. When that returns null,
 * it falls back to the item's own createFragment with the same index and clearCache flag.
 */
package com.ralsavia.reader.fragment.panel;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.ralsavia.reader.fragment.panel.nativepanel.archive.ArchivePanelFragment;
import com.ralsavia.reader.model.ContentItem;
import com.ralsavia.reader.model.PPConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chooses which Fragment renders a ContentItem: a built-in panel for a supported ralsavia host,
 * otherwise the item's own fragment.
 */
public class PanelManager {

    private List<ContentItem> panelSpecs = new CopyOnWriteArrayList<ContentItem>();
    private List<PanelKey> panelKeys = new ArrayList<PanelManager.PanelKey>();
    private PPConfiguration app;
    /**
     * Filled once, by copying ArchivePanelFragment.TYPES in the anonymous subclass's initializer.
     */
    private final List<String> supportedTypes = new ArrayList<String>(){
    	{
    		addAll(ArchivePanelFragment.TYPES);
    	}
    };
    private final SparseIntArray positions = new SparseIntArray();
    private String lastTag = "";
    private Map<String, List<Object>> cache = new HashMap<String, List<Object>>();
	private String lastUrl = "";

	public PanelManager (PPConfiguration app){
		this.app = app;
	}

    public Fragment createFragment(int index, ContentItem panelValue, boolean clearCache) {
		final Fragment result = createSupportedFragment(index, panelValue, clearCache);
    	return result == null ? panelValue.createFragment(index, clearCache):result;
    }
 
    private Fragment createSupportedFragment(int index, ContentItem panelValue, boolean clearCache) {
        String host = extractHost(panelValue.getPath());
		if (ArchivePanelFragment.TYPES.contains(host))
			return ArchivePanelFragment.newInstance(panelValue, index, clearCache);
		else
			return null;
    }
 
	private String extractHost(String url) {
    	Uri uri = Uri.parse(url);
    	return "ralsavia".equals(uri.getScheme()) ? uri.getHost() : "";
    }

	/**
	 * Key made of a category and an id.
	 */
	public class PanelKey {
        
    	private String category;
        private String id;

        /**
         * Compares both fields with TextUtils.equals, so two null categories or two null ids count
         * as equal, and any non-PanelKey object is unequal.
         */
        @Override
        public boolean equals(Object o){
            if (o == null) return false;
            if (o instanceof PanelKey) {
            	PanelKey dest = (PanelKey)o;
            	final boolean categoryEquals = TextUtils.equals(this.category, dest.category);
            	final boolean idEquals = TextUtils.equals(this.id, dest.id);
				return categoryEquals && idEquals;
            } else return false;
        }

    }

}
