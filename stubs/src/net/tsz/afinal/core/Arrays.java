/*
 * Replacement for afinal's core.Arrays, written for this app from its calls:
 * Arrays.asList(T...) in FangJiBenRenController and FangJiTaRenController.
 */
package net.tsz.afinal.core;

import java.util.ArrayList;
import java.util.List;

public class Arrays {

    private Arrays() {
    }

    /** Returns a new modifiable list holding the given values in order. */
    @SafeVarargs
    public static <T> List<T> asList(T... array) {
        return new ArrayList<T>(java.util.Arrays.asList(array));
    }
}
