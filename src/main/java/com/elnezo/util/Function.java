package com.elnezo.util;

public interface Function<I, O> {
    O apply(I i);
}
