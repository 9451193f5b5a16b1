/*
 * Abstract b task that keeps its own copy of the given session IDs in a, a JSON payload in b_3 and
 * a long c, which subclasses compare with each matching publisher's c.
 */
package com.iab.omid.library.yoc.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a_2 extends b {

    public final JSONObject b_3;
    public final HashSet<String> a;
    public final long c;

    public a_2(b_2 dataHolder, HashSet<String> sessionIds, JSONObject sessionData, long startTime) {
        super(dataHolder);
        this.a = new HashSet<>(sessionIds);
        this.b_3 = sessionData;
        this.c = startTime;
    }
}
