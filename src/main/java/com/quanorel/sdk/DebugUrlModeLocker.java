/*
 * Final class with no members, holding no state and no behaviour.
 */
package com.quanorel.sdk;

public final class DebugUrlModeLocker {
}
