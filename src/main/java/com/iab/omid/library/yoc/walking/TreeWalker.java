/*
 * Walks the view hierarchy of the active sessions' windows with traversal.ViewTraversal, every
 * 200 ms while started: instance is the walker, mainHandler the main-thread handler for queued work,
 * walkHandler the handler of the periodic walkRunnable (null while stopped). A walk builds the hierarchy JSON of the visible
 * views (childViews under each parent, adSessionId on a session's ad view) and queues the visible
 * step for the sessions whose ad view it found, the not-visible step for the others. adViewSessionIds maps
 * the ad views that the walk looks for to their session ids.
 */
package com.iab.omid.library.yoc.walking;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.session.AdSessionRegistry;
import com.iab.omid.library.yoc.traversal.ViewTraversal;
import com.iab.omid.library.yoc.traversal.ViewTreeWalker;
import com.iab.omid.library.yoc.util.Utils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeWalker implements ViewTreeWalker.ViewVisitor {
    public static TreeWalker instance = new TreeWalker();
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Handler walkHandler = null;
    public static final Runnable walkRunnable = new Runnable() {
        @Override
        public void run() {
            instance.walk();
            if (walkHandler != null) {
                walkHandler.postDelayed(walkRunnable, 200);
            }
        }
    };

    public final HashMap<View, String> adViewSessionIds = new HashMap<>();
    public final HashSet<String> visibleSessionIds = new HashSet<>();
    public final ViewTraversal viewTraversal = new ViewTraversal();
    public final TreeWalkerState state = new TreeWalkerState();

    public void start() {
        if (walkHandler == null) {
            walkHandler = new Handler(Looper.getMainLooper());
            walkHandler.post(walkRunnable);
        }
    }

    public void walk() {
        long startTime = System.nanoTime();
        adViewSessionIds.clear();
        visibleSessionIds.clear();
        for (ActiveAdSession session : AdSessionRegistry.instance.adSessions) {
            View adView = session.getAdView();
            if (adView != null) {
                adViewSessionIds.put(adView, session.adSessionId);
            }
        }
        JSONObject hierarchy = viewTraversal.rootWalker.getViewInfo(null);
        viewTraversal.rootWalker.traverse(null, hierarchy, this, true);

        HashSet<String> notVisible = new HashSet<>();
        for (ActiveAdSession session : AdSessionRegistry.instance.adSessions) {
            if (!visibleSessionIds.contains(session.adSessionId)) {
                notVisible.add(session.adSessionId);
            }
        }
        if (!visibleSessionIds.isEmpty()) {
            state.publishVisible(hierarchy, new HashSet<>(visibleSessionIds), startTime);
        }
        if (!notVisible.isEmpty()) {
            state.publishNotVisible(hierarchy, notVisible, startTime);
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
            String sessionId = adViewSessionIds.get(view);
            if (sessionId != null) {
                info.put("adSessionId", sessionId);
                visibleSessionIds.add(sessionId);
                return;
            }
        } catch (JSONException ex) {
            Utils.logError("Error with adding a view to the hierarchy", ex);
        }
        walker.traverse(view, info, this, true);
    }
}
