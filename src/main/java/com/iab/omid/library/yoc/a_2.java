/*
 * Holds one shared constant Boolean flag, which is set to false.
 */
package com.iab.omid.library.yoc;

public final class a_2 {
    public static final Boolean a = false;
}
