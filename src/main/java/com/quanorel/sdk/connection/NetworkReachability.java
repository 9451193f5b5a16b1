/*
 * Declares no members and cannot be subclassed.
 */
package com.quanorel.sdk.connection;

public final class NetworkReachability {
}
