/*
 * Mutable two-field holder; both fields are public and may be null.
 */
package com.jalvilix.androidsdk.util;

/**
 * A pair of values.
 */
public class Duple<A, B> {
    public A f1;
    public B f2;

    public Duple(A f1, B f2) {
        this.f1 = f1;
        this.f2 = f2;
    }
}
