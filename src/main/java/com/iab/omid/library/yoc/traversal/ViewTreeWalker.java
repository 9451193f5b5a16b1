package com.iab.omid.library.yoc.traversal;

import android.view.View;

import org.json.JSONObject;

/**
 * Implementations either list the root views of active sessions or the children of a view group,
 * handing each node to a visitor.
 */
public interface ViewTreeWalker {
    /**
     * Return the location and size as a JSONObject.
     */
    public JSONObject getViewInfo(View view);

    /**
     * Traverse the view in a strategic order.
     */
    public void traverse(View view, JSONObject object, ViewVisitor visitor, boolean areSiblingsOptimized);

    /**
     * Callback invoked once per node, receiving the walker that should be used to descend further.
     */
    public interface ViewVisitor {
        /**
         * Visit a node.
         */
        public void visit(View view, ViewTreeWalker walker, JSONObject globalInfo);
    }
}
