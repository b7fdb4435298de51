package com.qualevio.hempelcd.framework;

/**
 * Container holding a single value
 */
public class Cont<T> {
    /**
     * Public and mutable; starts null until a caller assigns it.
     */
    public T value;

    public Cont() {
        value = null;
    }

    @Override
    public String toString() {
        return "Cont(value=" + value + ")";
    }
}
