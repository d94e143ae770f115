package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base command class. Each command is initialized via {@link #ActionCommand(FragmentActivity,
 * String)} and runs via {@link #execute()}.
 */
public abstract class ActionCommand
{

    /**
     * Runs an action command
     */
    public abstract void execute();

    /**
     * Set once by the constructor; subclasses read it directly and it may be null when no activity
     * is given.
     */
    protected FragmentActivity activity;
    /**
     * The action link text that path segments and query params are parsed from; StartSsoCommand
     * passes null.
     */
    protected String action;

    ActionCommand(FragmentActivity activity, String action)
    {
        this.activity = activity;
        this.action = action;
    }

    /**
     * Returns a list of path segments, if defined in the action link.
     */
    public final List<String> getPathSegments()
    {
        // A null action fails here with a NullPointerException, unlike getQueryParams, which
        // guards against null.
        if (!action.contains("/")) {
            return Collections.emptyList();
        }

        // For example "channel/12" gives ["channel", "12"], so index 1 is the first argument after
        // the command name. Arrays.asList returns a fixed-size list.
        return Arrays.asList(action.split("/"));
    }

    /**
     * Returns a map of query params as key=value, if defined.
     */
    public final Map<String, String> getQueryParams()
    {
        if (action == null) {
            return Collections.emptyMap();
        }

        Map<String, String> map = new HashMap<>();
        // For example "eventName=open&page=3" gives {eventName=open, page=3}.
        String[] pairs = action.split("&");
        for (String pair : pairs) {
            String[] c = pair.split("=");
            // Pairs without "=", with an empty value, or with more than one "=" are dropped. A
            // repeated key keeps its last value.
            if (c.length == 2) {
                map.put(c[0], c[1]);
            }
        }
        return map;
    }

    /**
     * Thrown by commands when an action link lacks a needed argument.
     */
    class InvalidArgumentException extends Exception
    {
        InvalidArgumentException(String detailMessage)
        {
            super(detailMessage);
        }
    }
}
