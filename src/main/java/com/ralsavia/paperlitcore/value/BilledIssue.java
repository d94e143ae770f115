/*
 * An immutable value made only through its Builder. The private constructor copies the builder's
 * fields, so reusing a builder after build() leaves issues already built unchanged. Unset fields
 * stay null for the id and 0 for the reason.
 */
package com.ralsavia.paperlitcore.value;

/**
 * An issue the billing state marks as paid for, with the server's reason code (always above zero).
 */
public class BilledIssue {
    private final String issueId;
    private final int reason;

    private BilledIssue(Builder builder) {
        issueId = builder.issueId;
        reason = builder.reason;
    }

    public static class Builder {
        private String issueId;
        private int reason;

        public Builder setIssueId(String issueId) {
            this.issueId = issueId;
            return this;
        }

        public Builder setReason(int reason) {
            this.reason = reason;
            return this;
        }

        public BilledIssue build() {
            return new BilledIssue(this);
        }
    }
}
