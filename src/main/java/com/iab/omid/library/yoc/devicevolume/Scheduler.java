/*
 * Declares an empty class with no fields or methods at all.
 */
package com.iab.omid.library.yoc.devicevolume;

public class Scheduler {
}
