package com.alvelia.stream;

public interface ResultListener<T> {
    /**
     * The listeners here return 0, and their callers ignore the value.
     */
    int onResult(T parameters);
}
