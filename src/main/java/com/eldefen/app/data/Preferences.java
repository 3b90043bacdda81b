/*
 * Holds static mutable flags read and written directly by any caller; the private constructor
 * prevents creating instances.
 */
package com.eldefen.app.data;

/**
 * Simple class to save user's preferences.
 */
public class Preferences {

    private Preferences() {}

    public static boolean KEY_REVERSE_IMAGE = false;
    public static boolean KEY_FRONT_LIGHT = false;

    public static boolean KEY_DECODE_1D = true;
    public static boolean KEY_DECODE_QR = true;
    public static boolean KEY_DECODE_DATA_MATRIX = true;

}
