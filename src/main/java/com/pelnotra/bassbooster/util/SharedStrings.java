/*
 * Holds a single static string that any code can set and read.
 */
package com.pelnotra.bassbooster.util;

public class SharedStrings {
    public static String text;
}
