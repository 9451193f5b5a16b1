/*
 * Creative kinds; toString returns "htmlDisplay" or "definedByJavaScript".
 */
package com.iab.omid.library.yoc.adsession;

/**
 * Each constant keeps its label in field a, set once at construction, so printing it gives that
 * label, not the constant's name.
 */
public enum CreativeType {
    HTML_DISPLAY("htmlDisplay"),
    DEFINED_BY_JAVASCRIPT("definedByJavaScript");

    public final String a;

    CreativeType(String value) {
        this.a = value;
    }

    @Override
    public String toString() {
        return a;
    }
}
