/*
 * Looks up strings by resource id, optionally formatting them with arguments.
 */
package com.galrazo.library.utils;

public interface StringProvider {
    String getString(int resId);
    String getString(int resId, Object... args);
}
