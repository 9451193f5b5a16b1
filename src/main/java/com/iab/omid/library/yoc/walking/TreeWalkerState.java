/*
 * The tree walker's state: it keeps the last view hierarchy published and queues the walking
 * tasks on taskQueue, one at a time: publishVisible(hierarchy, ids, time) the visible step for the
 * sessions whose ad view the walk found, publishNotVisible(hierarchy, ids, time) the not-visible
 * step for the others.
 */
package com.iab.omid.library.yoc.walking;

import com.iab.omid.library.yoc.walking.async.NotVisibleTask;
import com.iab.omid.library.yoc.walking.async.TaskQueue;
import com.iab.omid.library.yoc.walking.async.VisibleTask;
import com.iab.omid.library.yoc.walking.async.WalkingTask;

import java.util.HashSet;

import org.json.JSONObject;

public class TreeWalkerState implements WalkingTask.HierarchyHolder {
    public volatile JSONObject lastHierarchy;
    public final TaskQueue taskQueue = new TaskQueue();

    @Override
    public void setLastHierarchy(JSONObject json) {
        lastHierarchy = json;
    }

    @Override
    public JSONObject getLastHierarchy() {
        return lastHierarchy;
    }

    public void publishVisible(JSONObject hierarchy, HashSet<String> sessionIds, long startTime) {
        taskQueue.submit(new VisibleTask(this, sessionIds, hierarchy, startTime));
    }

    public void publishNotVisible(JSONObject hierarchy, HashSet<String> sessionIds, long startTime) {
        taskQueue.submit(new NotVisibleTask(this, sessionIds, hierarchy, startTime));
    }
}
