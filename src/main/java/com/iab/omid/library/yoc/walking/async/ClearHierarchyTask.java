/*
 * Task whose background step clears its holder's last hierarchy and returns null, so on completion
 * it only notifies its listener.
 */
package com.iab.omid.library.yoc.walking.async;

public class ClearHierarchyTask extends WalkingTask {
    public ClearHierarchyTask(HierarchyHolder dataHolder) {
        super(dataHolder);
    }

    public String process(Object... params) {
        hierarchyHolder.setLastHierarchy(null);
        return null;
    }

    @Override
    public String doInBackground(Object... params) {
        return process(params);
    }
}
