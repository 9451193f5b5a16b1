/*
 * Walks the view hierarchy of the active sessions' windows with traversal.ViewTraversal, every
 * 200 ms while started: g is the walker, h the main-thread handler for queued work, i the handler
 * of the periodic walk k (null while stopped). A walk builds the hierarchy JSON of the visible
 * views (childViews under each parent, adSessionId on a session's ad view) and queues the visible
 * step for the sessions whose ad view it found, the not-visible step for the others. a maps the
 * ad views that the walk looks for to their session ids.
 */
package com.iab.omid.library.yoc.walking;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.yoc.adsession.a_2;
import com.iab.omid.library.yoc.traversal.ViewTraversal;
import com.iab.omid.library.yoc.traversal.ViewTreeWalker;
import com.iab.omid.library.yoc.util.Utils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeWalker implements ViewTreeWalker.ViewVisitor {
    public static TreeWalker g = new TreeWalker();
    public static Handler h = new Handler(Looper.getMainLooper());
    public static Handler i = null;
    public static final Runnable k = new Runnable() {
        @Override
        public void run() {
            g.b();
            if (i != null) {
                i.postDelayed(k, 200);
            }
        }
    };

    public final HashMap<View, String> a = new HashMap<>();
    public final HashSet<String> c = new HashSet<>();
    public final ViewTraversal d = new ViewTraversal();
    public final b e = new b();

    public void a() {
        if (i == null) {
            i = new Handler(Looper.getMainLooper());
            i.post(k);
        }
    }

    public void b() {
        long startTime = System.nanoTime();
        a.clear();
        c.clear();
        for (a_2 session : com.iab.omid.library.yoc.b.a_2.c.b) {
            View adView = session.getAdView();
            if (adView != null) {
                a.put(adView, session.g);
            }
        }
        JSONObject hierarchy = d.rootWalker.getViewInfo(null);
        d.rootWalker.traverse(null, hierarchy, this, true);

        HashSet<String> notVisible = new HashSet<>();
        for (a_2 session : com.iab.omid.library.yoc.b.a_2.c.b) {
            if (!c.contains(session.g)) {
                notVisible.add(session.g);
            }
        }
        if (!c.isEmpty()) {
            e.a(hierarchy, new HashSet<>(c), startTime);
        }
        if (!notVisible.isEmpty()) {
            e.b(hierarchy, notVisible, startTime);
        }
    }

    @Override
    public void visit(View view, ViewTreeWalker walker, JSONObject parentInfo) {
        if (Utils.getViewStateError(view) != null) {
            return;
        }
        JSONObject info = walker.getViewInfo(view);
        try {
            JSONArray children = parentInfo.optJSONArray("childViews");
            if (children == null) {
                children = new JSONArray();
                parentInfo.put("childViews", children);
            }
            children.put(info);
            String sessionId = a.get(view);
            if (sessionId != null) {
                info.put("adSessionId", sessionId);
                c.add(sessionId);
                return;
            }
        } catch (JSONException ex) {
            Utils.logError("Error with adding a view to the hierarchy", ex);
        }
        walker.traverse(view, info, this, true);
    }
}
