/*
 * Holds a background load's outcome in two independent mutable fields. Nothing here keeps data and
 * error exclusive, so a caller decides success by which one it checks.
 */
package com.ralsavia.reader.loader;

/**
 * Outcome of a background load: the loaded data or the error that stopped it.
 */
public class AsyncResult<T> {

    private T data;
    private Exception error;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
