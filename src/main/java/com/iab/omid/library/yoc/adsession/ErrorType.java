/*
 * Error kinds; toString returns the stored lowercase name, "generic" or "video".
 */
package com.iab.omid.library.yoc.adsession;

public enum ErrorType {
    GENERIC("generic"),
    VIDEO("video");

    public final String a;

    private ErrorType(String value) {
        this.a = value;
    }

    @Override
    public String toString() {
        return a;
    }
}
