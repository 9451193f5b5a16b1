/*
 * Declares an empty class with no state or behaviour of its own.
 */
package com.iab.omid.library.yoc.a;

public class a_2 {
}
