package com.dradatro.android.common.util;

/**
 * Turns a value into its stored text form and back.
 */
public interface StringConverter {

    String convertToString(Object object);

    Object convertFromString(String string);
}
