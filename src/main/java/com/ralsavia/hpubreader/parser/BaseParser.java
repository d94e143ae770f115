/*
 * Reads a whole file as UTF-8 text, hands it to the subclass's parse, and delivers a non-null
 * result to a listener. parseFile drives the chain: readStream closes the stream it is given,
 * readAll collects the characters, and notifyListener turns a null parse result into
 * ParseFailedException.
 */
package com.ralsavia.hpubreader.parser;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.hpubreader.parser.exception.ParseFailedException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Basic operations common for any parser
 */
public abstract class BaseParser<E> {

    public static final String TAG = BaseParser.class.getSimpleName();

    public static interface ParseListener<E> {
         void onParsed(E parsedObject);
    }

    /**
     * Subclasses return null to signal that the text could not be parsed; notifyListener converts
     * that into ParseFailedException.
     */
    protected abstract E parse(String source);

    public void parseFile(String file, ParseListener<E> listener) throws FileNotFoundException, ParseFailedException {
        FileInputStream inputStream = new FileInputStream(file);
        notifyListener(listener, parse(readStream(inputStream)));
    }

    private void notifyListener(final ParseListener<E> listener, E type) throws ParseFailedException {
        if (type == null)
            throw new ParseFailedException();
        // A missing listener is not an error: the parsed result is dropped and only a warning is
        // logged.
        if (listener != null)
            listener.onParsed(type);
        else
            Log.w(TAG, "ATTENTION: Parser has no attached listener");
    }

    private String readStream(InputStream inputStream) {
        // If reading fails, this empty string is what parse receives, so a read error surfaces
        // only if parse then returns null.
        String jsonSource = "";
        try {
            jsonSource = readAll(new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8"))));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return jsonSource;
    }

    private String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = reader.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }
}
