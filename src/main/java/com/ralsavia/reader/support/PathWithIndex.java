/*
 * Splits a string of the form path#index into a file path and an integer index. It opens that path
 * as a decrypted stream through PageCache when the file exists.
 */
package com.ralsavia.reader.support;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.download.cache.PageCache;

/**
 * <p>
 * Helper class to parse a path + index.
 */
public class PathWithIndex {
    private final String path;
    private final int index;

    public PathWithIndex(String path) {
        // Text after a second # is ignored. "a/b.xml#3" gives path a/b.xml and index 3, while
        // "a/b.xml" gives index 1.
        String[] parts = path.split("#");
        this.path = parts[0];
        if(parts.length > 1) {
            String indexStr = parts[1];
            // A non-numeric index throws NumberFormatException out of the constructor.
            index = Integer.parseInt(indexStr);
        }
        else
            index = 1;
    }

    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public InputStream openStream(PageCache cache) {
        InputStream result = null;
        try {
            File file = new File(path);
            if(file.exists())
                result = cache.openDecryptedFile(file);
        } catch(IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Returns null when the file is missing or opening it throws an IOException.
        return result;
    }
}
