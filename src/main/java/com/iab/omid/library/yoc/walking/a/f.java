/*
 * Runs the visible step. In the background, com.iab.omid.library.yoc.d.b.b checks b_3 against the
 * holder's b(); when the check is true the task returns null. Otherwise it passes b_3 to the
 * holder's a and returns its string. On the main thread, a non-empty string marks each matching
 * session's publisher visible and passes the string on under setNativeViewHierarchy.
 */
package com.iab.omid.library.yoc.walking.a;

import android.text.TextUtils;

import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public class f extends com.iab.omid.library.yoc.walking.a.a_2 {

    public f(b_2 dataHolder, HashSet<String> sessionIds, JSONObject sessionData, long startTime) {
        super(dataHolder, sessionIds, sessionData, startTime);
    }

    public String a(Object... params) {
        if (com.iab.omid.library.yoc.util.JsonUtils.isSameHierarchy(b_3, d.b())) {
            return null;
        }
        d.a(b_3);

        return b_3.toString();
    }

    @Override
    public void a(String result) {

        // String result is passed as null when there is duplicate view hierarchy.
        if (!TextUtils.isEmpty(result)) {
            com.iab.omid.library.yoc.b.a_2 registry = com.iab.omid.library.yoc.b.a_2.c;

            if (registry != null) {
                for (com.iab.omid.library.yoc.adsession.a_2 session : Collections.unmodifiableCollection(registry.a)) {
                    if (a.contains(session.g)) {
                        AdSessionStatePublisher publisher = session.d;

                        // Publishers whose c is above this task's c are skipped; for example, a
                        // task c of 500 against a publisher c of 600 leaves that session
                        // unchanged. Unlike e, the state is set even if it is already visible.
                        if (c >= publisher.c) {
                            publisher.b_3 = AdSessionStatePublisher.a_2.AD_STATE_VISIBLE;
                            com.iab.omid.library.yoc.b.e.a.a(publisher.c(), "setNativeViewHierarchy", new Object[]{result});
                        }
                    }
                }
            }
        }
        // Runs for null results too, so a skipped payload still lets the queue advance.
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
