/*
 * The integration partner's name and version, sent with the session start.
 */
package com.iab.omid.library.yoc.adsession;

public final class Partner {
    public final String a;
    public final String b;

    public Partner(String name, String version) {
        this.a = name;
        this.b = version;
    }
}
