/*
 * Gathers the distinct window root views behind every visible ad view registered in
 * AdSessionRegistry, orders them by ascending Z, and hands each to the visitor together with the
 * delegate walker, which the visitor uses to descend into children. The rootView and boolean
 * arguments of traverse are not read, and all input comes from the registry. getViewInfo reports a
 * zero rectangle for any view, so this layer contributes no geometry of its own.
 */
package com.iab.omid.library.yoc.traversal;

import android.os.Build;
import android.view.View;
import android.view.ViewParent;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.session.AdSessionRegistry;
import com.iab.omid.library.yoc.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;

import org.json.JSONObject;

/**
 * Class to traverse and collect OpenMeasurement related rootViews.
 *
 * Collect root view and pass it to the next Walker:
 * RootViewWalker -> ViewGroupWalker -> ViewGroupWalker ...
 *
 *  layer 0 collect rootViews
 *  layer 1 collect children of rootViews
 *  layer 2 collect children of children
 */
public class RootViewWalker implements ViewTreeWalker {

    /**
     * Passed to the visitor with each root, so every level below the roots is walked by this
     * walker.
     */
    public final ViewTreeWalker delegate;

    public RootViewWalker(ViewTreeWalker treeWalker) {
        this.delegate = treeWalker;
    }

    @Override
    public JSONObject getViewInfo(View view) {
        // The argument is ignored, so the root level always reports x, y, width and height of
        // zero.
        return JsonUtils.createViewInfo(0, 0, 0, 0);
    }

    @Override
    public void traverse(View rootView, JSONObject globalInfo, ViewVisitor visitor, boolean isRootSubstantive) { // traverse rootViews of each active session
        ArrayList<View> rootViews = new ArrayList<>();

        AdSessionRegistry registry = AdSessionRegistry.instance;

        // With no registry instance the list stays empty and nothing is visited.
        if (registry != null) {

            final Collection<ActiveAdSession> allActiveSessions = Collections.unmodifiableCollection(registry.adSessions);

            // Keyed by identity, so two sessions whose ad views share one window root add that
            // root only once.
            IdentityHashMap<View, View> alreadyTraversedRoots = new IdentityHashMap<>(allActiveSessions.size() * 2 + 3);

            for (ActiveAdSession activeSession : allActiveSessions) {

                View rootOfThisSessionView = activeSession.getAdView();

                if (rootOfThisSessionView != null) {

                    boolean isVisible = true;

                    // Below KitKat attachment is not checked, and isVisible stays true until the
                    // next test.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        isVisible = rootOfThisSessionView.isAttachedToWindow();
                    }

                    // Root node needs to be visible and not have an alpha of 0.
                    if (isVisible && rootOfThisSessionView.isShown()) {
                        // Walks from the ad view up through each View ancestor, and an exact alpha
                        // of 0 anywhere excludes the ad: a parent faded to 0 hides a child whose
                        // own alpha is 1.
                        View current = rootOfThisSessionView;
                        while (current != null) {
                            if (current.getAlpha() == .0f) {
                                isVisible = false;
                                break;
                            }

                            ViewParent parent = current.getParent();
                            // A parent that is not a View ends the walk.
                            current = parent instanceof View ? (View) parent : null;
                        }
                    } else {
                        isVisible = false;
                    }

                    if (isVisible) {

                        View rootOfRootOfThisViewToBeTraversedToGetChildren = rootOfThisSessionView.getRootView();

                        if (rootOfRootOfThisViewToBeTraversedToGetChildren != null) {


                            if (!alreadyTraversedRoots.containsKey(rootOfRootOfThisViewToBeTraversedToGetChildren)) {

                                alreadyTraversedRoots.put(rootOfRootOfThisViewToBeTraversedToGetChildren, rootOfRootOfThisViewToBeTraversedToGetChildren); // remember to not traverse each root view multiple times


                                int insertPosition = rootViews.size();

                                // Before API 21 every Z counts as 0, so roots keep the order in
                                // which the sessions were iterated.
                                float wantsToBeInsertedAtEndZ = Build.VERSION.SDK_INT >= 21 ? rootOfRootOfThisViewToBeTraversedToGetChildren.getZ() : 0;

                                // Keep rootViews sorted by ascending Z, searching the insert position from the end of the list
                                for (int i = rootViews.size(); i > 0; i--) {

                                    View alreadyInsertedView = rootViews.get(i - 1);

                                    float alreadyInsertedZ = Build.VERSION.SDK_INT >= 21 ? alreadyInsertedView.getZ() : 0;

                                    // Only a strictly greater Z moves the slot left, so roots with
                                    // equal Z stay in arrival order. Example: Zs [0, 2, 5] and a
                                    // new root with Z 2 give slot 2 after 5 > 2, then 2 is not >
                                    // 2, so the list becomes [0, 2, new 2, 5].
                                    if (alreadyInsertedZ > wantsToBeInsertedAtEndZ) {
                                        insertPosition = i - 1;
                                    } else {
                                        break;
                                    }


                                }

                                rootViews.add(insertPosition, rootOfRootOfThisViewToBeTraversedToGetChildren);


                            }
                        }
                    }

                }


            }

        }


        for (View root : rootViews) {
            visitor.visit(root, delegate, globalInfo);
        }
    }
}
