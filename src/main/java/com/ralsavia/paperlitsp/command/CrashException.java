/*
 * Adds nothing to Exception beyond a package-private message constructor, so only code in the
 * command package can create one.
 */
package com.ralsavia.paperlitsp.command;

/**
 * The exception that the CRASH deep-link command throws on purpose: a checked one, thrown
 * undeclared, so that the link handler, which reports the runtime faults of a link, lets it crash.
 */
final class CrashException extends Exception {

    CrashException(String message) {
        super(message);
    }
}
