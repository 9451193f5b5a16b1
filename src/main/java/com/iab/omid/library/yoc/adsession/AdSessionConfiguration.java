/*
 * Immutable bundle of the creative type, impression type, owners and the verification-script
 * isolation flag.
 */
package com.iab.omid.library.yoc.adsession;

public class AdSessionConfiguration {
    public final Owner a;
    public final Owner b;
    public final boolean c;
    public final CreativeType d;
    public final ImpressionType e;

    public AdSessionConfiguration(
        CreativeType creativeType,
        ImpressionType impressionType,
        Owner creativeOwner,
        Owner mediaOwner,
        boolean isolateVerificationScripts
    ) {
        this.d = creativeType;
        this.e = impressionType;
        this.a = creativeOwner;

        // A null media owner is stored as Owner.NONE, so b is never null, while a null creative
        // owner stays null.
        if (mediaOwner == null)
            this.b = Owner.NONE;
        else
            this.b = mediaOwner;

        this.c = isolateVerificationScripts;
    }

}
