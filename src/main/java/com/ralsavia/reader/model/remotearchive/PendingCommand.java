/*
 * Records a command name, the issue's publication and issue ids, and the issue itself. It
 * round-trips through Gson, so it can be stored as a string and rebuilt later.
 */
package com.ralsavia.reader.model.remotearchive;

import com.google.gson.Gson;
import com.ralsavia.reader.model.Issue;

/**
 * A remote archive command that could not reach the server, kept as JSON in the preferences until
 * it can be sent again.
 */
class PendingCommand {

    final String command;
    final String publicationId;
    final String issueId;
    private final Issue issue;

    PendingCommand(String command, Issue issue) {
        this.command = command;
        this.publicationId = issue.getPublicationId();
        this.issueId = issue.getIssueId();
        this.issue = issue;
    }

    Issue getIssue() {
        return issue;
    }

    String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * A new Gson is made on each call, and the object's fields come from the JSON text alone, not
     * from the constructor.
     */
    static PendingCommand fromJson(String json) {
        return new Gson().fromJson(json, PendingCommand.class);
    }
}
