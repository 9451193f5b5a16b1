/*
 * A verification script that an AdSessionContext may carry; HTML sessions pass none.
 */
package com.iab.omid.library.yoc.adsession;

public final class VerificationScriptResource {
}
