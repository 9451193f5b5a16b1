/*
 * Interaction kinds; toString returns the stored value, which for INVITATION_ACCEPTED is
 * "invitationAccept".
 */
package com.iab.omid.library.yoc.adsession.media;

public enum InteractionType {
    CLICK("click"),
    INVITATION_ACCEPTED("invitationAccept");

    public String a;

    InteractionType(String value) {
        this.a = value;
    }

    @Override
    public String toString() {
        return a;
    }
}
