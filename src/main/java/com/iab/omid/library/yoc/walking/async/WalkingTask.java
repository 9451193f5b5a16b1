/*
 * Base AsyncTask for queued work: it holds the hierarchy holder, and onPostExecute passes the
 * result to publishResult(String), which tells the listener, if one is set, that this task
 * finished.
 */
package com.iab.omid.library.yoc.walking.async;

import android.os.AsyncTask;

import org.json.JSONObject;

public abstract class WalkingTask extends AsyncTask<Object, Void, String> {

    public final HierarchyHolder hierarchyHolder;
    public TaskListener listener;

    public WalkingTask(HierarchyHolder hierarchyHolder) {
        this.hierarchyHolder = hierarchyHolder;
    }

    public void publishResult(String result) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    @Override
    public void onPostExecute(String s) {
        publishResult(s);
    }

    public interface TaskListener {
        void onTaskFinished(WalkingTask task);
    }

    public interface HierarchyHolder {
        public void setLastHierarchy(JSONObject json);

        public JSONObject getLastHierarchy();
    }
}
