/*
 * Persists the highlight list as one JSON file in a dedicated directory: save writes the list's
 * toString output, and load reads the file back line by line, parses the top-level object and
 * rebuilds one PageRects per key. A missing, unopenable or empty file yields an empty list.
 */
package com.ralsavia.reader.model.rects.store;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.rects.PageRects;
import com.ralsavia.reader.model.rects.PageRectsList;
import com.ralsavia.reader.support.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class RectStore {
	private final String fileName = "PPHighlighs.json";
	private final String dirName = "PPHighlights";
	/**
	 * Built from the application context when the store is constructed, so the application
	 * instance must already exist.
	 */
	private final FileHelper fileHelper = new FileHelper(PPApplication.getInstance().getApplicationContext());
	
	/*
	 * @brief Save the specified list of rects
	 * @param pageRects The list of rects to save
	 */
	public void save(PageRectsList pageRects) {
		fileHelper.writeString(pageRects.toString(), dirName, fileName);
	}
	
	/**
	 * @brief Load the highlights from storage
	 * @return The list of highlights
	 */
	public PageRectsList load() {
		PageRectsList list = new PageRectsList();
		// Resolves the JSON file inside the highlights directory; it is then opened directly as a
		// file.
		File dir = fileHelper.getDirectory(dirName, fileName);
		if( dir.exists() ) {
			InputStream ios = null;
	        try {
	        	ios = new FileInputStream(dir);
	        } catch(FileNotFoundException e) {
	        	// ios stays null here, which makes parse return an empty list.
	        	ThrowableExtension.printStackTrace(e);
	        } 
	        list = parse(ios);
		} 
		return list;
	}
			
	private PageRectsList parse(InputStream ios) {
		PageRectsList logs = new PageRectsList();
		if (ios != null) {
			String content = readAll(ios);
			if (content != null && !content.isEmpty()) {
				// The content must be a JSON object at the top level, each key being a page key
				// such as "12-7".
				JsonObject json = new JsonParser().parse(content).getAsJsonObject();
				for( Map.Entry<String, JsonElement> entry : json.entrySet() ) {
					PageRects pr = PageRects.fromJson(entry.getKey(), entry.getValue().getAsJsonObject());
					logs.add(pr);
				}
			}
		}
		return logs;
	}
	
	private String readAll(InputStream ios) {
		BufferedReader br = new BufferedReader(new InputStreamReader(ios));
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			try {
				// Closing in finally releases the stream even when reading fails, in which case
				// the text read so far is returned.
				ios.close();
			} catch( IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return sb.toString();
	}	
}
