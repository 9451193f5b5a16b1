/*
 * Declares an empty final class with no fields or methods.
 */
package com.iab.omid.library.yoc.util;

public final class SpareHolder {
}
