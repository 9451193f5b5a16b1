/*
 * Runs the not-visible step for sessions. In the background it only turns b_3 into a string. On
 * the main thread, a(String) walks the sessions of com.iab.omid.library.yoc.b.a_2.c whose g is in
 * set a. Each publisher with c at or below this task's c that is not already not visible is marked
 * so, and the string is passed on under setNativeViewHierarchy.
 */
package com.iab.omid.library.yoc.walking.a;

import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public class e extends com.iab.omid.library.yoc.walking.a.a_2 {

    public e(b_2 dataHolder, HashSet<String> sessionIds, JSONObject sessionData, long startTime) {
        super(dataHolder, sessionIds, sessionData, startTime);
    }

    public String a(Object... params) {
        return b_3.toString();
    }

    @Override
    public void a(String result) {
        com.iab.omid.library.yoc.b.a_2 registry = com.iab.omid.library.yoc.b.a_2.c;

        if (registry != null) {
            // Only sessions listed when the task was built are touched; a null registry skips the
            // loop entirely.
            for (com.iab.omid.library.yoc.adsession.a_2 session : Collections.unmodifiableCollection(registry.a)) {
                if (a.contains(session.g)) {
                    AdSessionStatePublisher publisher = session.d;

                    // marks the session as not visible once and publishes the view hierarchy
                    if (c >= publisher.c && publisher.b_3 != AdSessionStatePublisher.a_2.AD_STATE_NOTVISIBLE) {
                        publisher.b_3 = AdSessionStatePublisher.a_2.AD_STATE_NOTVISIBLE;
                        com.iab.omid.library.yoc.b.e.a.a(publisher.c(), "setNativeViewHierarchy", new Object[]{result});
                    }
                }
            }
        }
        // Runs even when no session matched, so the listening queue can start its next task.
        super.a(result);
    }

    @Override
    public void onPostExecute(String s) {
        a(s);
    }

    @Override
    public String doInBackground(Object... params) {
        return a(params);
    }
}
