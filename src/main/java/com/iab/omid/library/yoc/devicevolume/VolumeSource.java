/*
 * Declares an empty class with no state or behaviour of its own.
 */
package com.iab.omid.library.yoc.devicevolume;

public class VolumeSource {
}
