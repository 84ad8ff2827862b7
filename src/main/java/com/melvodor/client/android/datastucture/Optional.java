package com.melvodor.client.android.datastucture;

/**
 * Holds a value that may be absent, so a stream that does not take null can still carry "no
 * value". none() holds null in value.
 */
public class Optional<T> {

    public final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> some(T value) {
        return new Optional<T>(value);
    }

    public static <T> Optional<T> none() {
        return new Optional<T>(null);
    }
}
