package app.omid.task;

import com.iab.omid.library.yoc.walking.TreeWalker;
import com.iab.omid.library.yoc.walking.TreeWalkerState;
import com.iab.omid.library.yoc.walking.async.ClearHierarchyTask;

/**
 * Runnable wrapper around a TreeWalker. Each run builds a new ClearHierarchyTask from the walker's
 * state and hands it to that state's task queue.
 */
public class TreeWalkTask implements Runnable {

    public final TreeWalker treeWalker;

    public TreeWalkTask(TreeWalker treeWalker) {
        this.treeWalker = treeWalker;
    }


    @Override
    public void run() {
        TreeWalkerState walkerState = this.treeWalker.state;
        walkerState.taskQueue.submit(new ClearHierarchyTask(walkerState));
    }
}
