/*
 * Queues network tasks and starts one per startNextTask call, oldest pending first, each on its
 * own new thread.
 */
package com.quanorel.sdk.connection;

import java.util.ArrayList;

public class ConnectionManager {
    public static ConnectionManager instance = null;
    public final ArrayList<Runnable> activeTasks = new ArrayList<>();
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Synchronized on the manager; with no pending task it does nothing.
     */
    public final synchronized void startNextTask() {
        if (!this.pendingTasks.isEmpty()) {
            Runnable task = this.pendingTasks.get(0);
            this.pendingTasks.remove(0);
            this.activeTasks.add(task);
            new Thread(task).start();
        }
    }
}
