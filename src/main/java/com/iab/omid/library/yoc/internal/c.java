/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.iab.omid.library.yoc.internal;

public class c {
}
