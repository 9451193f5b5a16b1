package com.quanorel.sdk;

/**
 * Present in release builds: while this class can be loaded, the Builder keeps debug URL mode off,
 * so the ad unit id is sent as auid to the ad server with the targeting query.
 */
public final class DebugUrlModeLocker {
}
