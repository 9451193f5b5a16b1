/*
 * Owner kinds; toString returns "native", "javascript" or "none" respectively.
 */
package com.iab.omid.library.yoc.adsession;

public enum Owner {
    NATIVE("native"),
    JAVASCRIPT("javascript"),
    NONE("none");

    public final String a;

    Owner(final String value) {

        this.a = value;
    }

    @Override
    public String toString() {
        return a;
    }
}
