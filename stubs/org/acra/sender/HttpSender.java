// Stand-in for org.acra.sender.HttpSender (the ACRA crash reporter, not served): the formats a report is posted in.
package org.acra.sender;

public class HttpSender {

    public enum Type {
        FORM, JSON
    }
}
