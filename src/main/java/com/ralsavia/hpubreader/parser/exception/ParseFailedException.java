/*
 * A checked exception with a fixed message, so callers must catch or declare it.
 */
package com.ralsavia.hpubreader.parser.exception;

/**
 * A parser read its source but could not make an object of it.
 */
public class ParseFailedException extends Exception {

    public ParseFailedException() {
        super("parsing failed");
    }
}
