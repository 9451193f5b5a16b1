/*
 * Shared session registry reached through the static c or b(). a(session) appends to list a with
 * no duplicate check, and a() reports whether list b holds any session.
 */
package com.iab.omid.library.yoc.b;

import java.util.ArrayList;

public class a_2 {
    public static a_2 c = new a_2();

    public final ArrayList<com.iab.omid.library.yoc.adsession.a_2> a = new ArrayList<>();
    public final ArrayList<com.iab.omid.library.yoc.adsession.a_2> b = new ArrayList<>();

    public static a_2 b() {
        return c;
    }

    public void a(final com.iab.omid.library.yoc.adsession.a_2 session) {
        a.add(session);
    }

    public boolean a() {
        return b.size() > 0;
    }
}
