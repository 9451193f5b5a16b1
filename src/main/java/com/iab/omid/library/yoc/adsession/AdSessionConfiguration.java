/*
 * Immutable bundle of the creative type, impression type, owners and the verification-script
 * isolation flag.
 */
package com.iab.omid.library.yoc.adsession;

public class AdSessionConfiguration {
    public final Owner impressionOwner;
    public final Owner mediaEventsOwner;
    public final boolean isolateVerificationScripts;
    public final CreativeType creativeType;
    public final ImpressionType impressionType;

    public AdSessionConfiguration(
        CreativeType creativeType,
        ImpressionType impressionType,
        Owner creativeOwner,
        Owner mediaOwner,
        boolean isolateVerificationScripts
    ) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = creativeOwner;

        // A null media owner is stored as Owner.NONE, so mediaEventsOwner is never null, while a
        // null creative owner stays null.
        if (mediaOwner == null)
            this.mediaEventsOwner = Owner.NONE;
        else
            this.mediaEventsOwner = mediaOwner;

        this.isolateVerificationScripts = isolateVerificationScripts;
    }

}
