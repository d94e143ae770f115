package com.ralsavia.paperlitsp.command;

/**
 * The exception that the CRASH deep-link command throws on purpose.
 */
final class CrashException extends RuntimeException {

    CrashException(String message) {
        super(message);
    }
}
