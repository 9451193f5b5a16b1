package app.omid.task;

import com.iab.omid.library.yoc.walking.TreeWalker;
import com.iab.omid.library.yoc.walking.a.d;
import com.iab.omid.library.yoc.walking.b;

/**
 * Runnable wrapper around a TreeWalker. Each run builds a new d from the walker's state and hands
 * it to that state's b.
 */
public class TreeWalkTask implements Runnable {

    public final TreeWalker treeWalker;

    public TreeWalkTask(TreeWalker treeWalker) {
        this.treeWalker = treeWalker;
    }


    @Override
    public void run() {
        b walkerState = this.treeWalker.e;
        walkerState.b.b(new d(walkerState));
    }
}
