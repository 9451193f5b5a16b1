package com.iab.omid.library.yoc.traversal;

/**
 * This is an entity to capture the view structure.
 * Each ViewWalker has a specific responsibility while traversing the ViewTree.
 * Eg. RootViewWalker traverses the rootViews of all active ViewTree,
 * ViewGroupWalker traverses the children of a specific parent view.
 */
public class ViewTraversal {

    public final RootViewWalker rootWalker;
    public final ViewGroupWalker groupWalker;

    /**
     * The group walker is built first because the root walker delegates every root view to it.
     */
    public ViewTraversal() {
        this.groupWalker = new ViewGroupWalker();
        this.rootWalker = new RootViewWalker(groupWalker);
    }
}
