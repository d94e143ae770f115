package com.ralsavia.hpubreader.hpub;

import com.google.gson.Gson;
import com.ralsavia.hpubreader.parser.BaseParser;

/**
 * Turns book JSON text into a BookJson using Gson's default field mapping.
 */
public class BookJsonLoader extends BaseParser {

    /**
     * Parses raw JSON string into a BookJson object.
     *
     * @param raw The raw string response with JSON data.
     * @return BookJson the object that contains the JSON data.
     */
    @Override
    protected Object parse(String raw) {
        BookJson bookJson = parseBookJson(raw);
        return bookJson;
    }

    protected BookJson parseBookJson(String raw) {

        Gson gson = new Gson();
        // Gson returns null for empty input, so callers may get null.
        BookJson bookJson = gson.fromJson(raw, BookJson.class);

        return bookJson;
    }

}
