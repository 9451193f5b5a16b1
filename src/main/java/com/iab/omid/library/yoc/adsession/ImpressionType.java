/*
 * Impression kinds; toString returns "beginToRender" or "definedByJavaScript".
 */
package com.iab.omid.library.yoc.adsession;

/**
 * Each constant stores its label in final field a when built, so string conversion yields that
 * label instead of the constant name.
 */
public enum ImpressionType {
    BEGIN_TO_RENDER("beginToRender"),
    DEFINED_BY_JAVASCRIPT("definedByJavaScript");

    public final String a;

    ImpressionType(String value) {
        this.a = value;
    }

    @Override
    public String toString() {
        return a;
    }
}
