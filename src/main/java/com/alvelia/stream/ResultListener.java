package com.alvelia.stream;

public interface ResultListener<T> {
    /**
     * The implementation shown returns 0, and the shown callers ignore the returned value.
     */
    int onResult(T parameters);
}
