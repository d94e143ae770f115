/*
 * Persists the reader's notes as one JSON file, PPNotes.json in the PPNotes folder, through
 * FileHelper. save writes the NoteList's toString form. load opens the file if it exists, reads
 * all of it and parses it with Gson, turning each top-level key into one PageNotes. A missing,
 * unopenable or empty file gives an empty NoteList.
 */
package com.ralsavia.reader.model.notes2;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.notes.NoteList;
import com.ralsavia.reader.model.notes.PageNotes;
import com.ralsavia.reader.support.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

public class NotesStorage {
    private final String fileName = "PPNotes.json";
    private final String folderName = "PPNotes";
    private final FileHelper storage;

    public NotesStorage() {
        // Needs the PPApplication singleton to already hold a context when a NotesStorage is
        // created.
        storage = new FileHelper(PPApplication.getInstance().getApplicationContext());
    }

    public void save(NoteList notes) {
        storage.writeString(notes.toString(), folderName, fileName);
    }

    public NoteList load() {
        NoteList notes = new NoteList();
        File notesFile = storage.getDirectory(folderName, fileName);
        if (notesFile.exists()) {
            InputStream notesJson = null;
            try {
                notesJson = new FileInputStream(notesFile);
            } catch (FileNotFoundException fileError) {
                // When opening fails, notesJson stays null and parseNotes returns an empty list
                // instead of throwing.
                fileError.printStackTrace();
            }
            notes = parseNotes(notesJson);
        }
        return notes;
    }

    private NoteList parseNotes(InputStream notesJson) {
        NoteList notes = new NoteList();
        if (notesJson != null) {
            String jsonString = readStream(notesJson);
            if (jsonString != null && !jsonString.isEmpty()) {
                // Gson throws on malformed text, and getAsJsonObject throws if the top level is
                // not an object, so only a JSON object reaches the loop.
                JsonElement jsonTree = new JsonParser().parse(jsonString);
                Set<Map.Entry<String, JsonElement>> jsonNotes = jsonTree.getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> noteEntry : jsonNotes) {
                    // Each key is passed with its object value, so {"12": {...}, "13": {...}}
                    // yields two PageNotes built from keys "12" and "13".
                    notes.add(PageNotes.fromJson(noteEntry.getKey(), noteEntry.getValue().getAsJsonObject()));
                }
            }
        }
        return notes;
    }

    private String readStream(final InputStream stream) {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        final StringBuilder content = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is added after every line, so the text keeps its line breaks and ends
                // with one.
                content.append(line).append("\n");
            }
        } catch (final IOException io) {
            // On a read error, whatever was read so far is returned.
            io.printStackTrace();
        } finally {
            try {
                // Closing the underlying stream in finally releases the file even when reading
                // fails.
                stream.close();
            } catch (final IOException io2) {
                io2.printStackTrace();
            }
        }
        // Returns an empty string, never null, when nothing was read.
        return content.toString();
    }
}
