/*
 * The tree walker's state: it keeps the last view hierarchy published (a) and queues the walking
 * tasks on b, one at a time: a(hierarchy, ids, time) the visible step f for the sessions whose ad
 * view the walk found, b(hierarchy, ids, time) the not-visible step e for the others.
 */
package com.iab.omid.library.yoc.walking;

import com.iab.omid.library.yoc.walking.a.c;
import com.iab.omid.library.yoc.walking.a.e;
import com.iab.omid.library.yoc.walking.a.f;

import java.util.HashSet;

import org.json.JSONObject;

public class b implements com.iab.omid.library.yoc.walking.a.b.b_2 {
    public volatile JSONObject a;
    public final c b = new c();

    @Override
    public void a(JSONObject json) {
        a = json;
    }

    @Override
    public JSONObject b() {
        return a;
    }

    public void a(JSONObject hierarchy, HashSet<String> sessionIds, long startTime) {
        b.b(new f(this, sessionIds, hierarchy, startTime));
    }

    public void b(JSONObject hierarchy, HashSet<String> sessionIds, long startTime) {
        b.b(new e(this, sessionIds, hierarchy, startTime));
    }
}
