/*
 * Abstract walking task that keeps its own copy of the given session IDs, the walk's hierarchy and
 * its start time, which subclasses compare with each matching publisher's session start time.
 */
package com.iab.omid.library.yoc.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class SessionWalkingTask extends WalkingTask {

    public final JSONObject hierarchy;
    public final HashSet<String> sessionIds;
    public final long startTime;

    public SessionWalkingTask(HierarchyHolder dataHolder, HashSet<String> sessionIds, JSONObject sessionData, long startTime) {
        super(dataHolder);
        this.sessionIds = new HashSet<>(sessionIds);
        this.hierarchy = sessionData;
        this.startTime = startTime;
    }
}
