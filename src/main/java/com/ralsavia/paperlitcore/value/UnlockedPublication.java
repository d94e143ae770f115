/*
 * Carries no data; its Builder mirrors BilledIssue's construction style, and each build() returns
 * a new, distinct instance.
 */
package com.ralsavia.paperlitcore.value;

/**
 * A publication whose issues the billing state unlocks; only its key (the publication code) is
 * kept, by the map that holds it.
 */
public class UnlockedPublication {

    private UnlockedPublication(Builder builder) {
    }

    public static class Builder {
        public UnlockedPublication build() {
            return new UnlockedPublication(this);
        }
    }
}
