/*
 * The integration partner's name and version, sent with the session start.
 */
package com.iab.omid.library.yoc.adsession;

public final class Partner {
    public final String name;
    public final String version;

    public Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
