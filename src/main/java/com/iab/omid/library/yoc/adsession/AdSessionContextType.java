/*
 * Kinds of session context; toString returns the lowercase value, such as "native" for NATIVE.
 */
package com.iab.omid.library.yoc.adsession;

public enum AdSessionContextType {
    HTML("html"),
    NATIVE("native"),
    JAVASCRIPT("javascript");

    public final String a;

    AdSessionContextType(String value) {
        this.a = value;
    }

    @Override
    public String toString() {
        return a;
    }
}
