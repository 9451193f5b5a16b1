/*
 * Runs walking tasks one at a time in submission order. submit(task) makes this object the task's
 * listener and appends it to pendingTasks. runningTask holds the running task; when it is null,
 * the head of the deque starts on executor, a one-thread pool backed by workQueue. Each finished
 * task calls onTaskFinished, which starts the next one.
 */
package com.iab.omid.library.yoc.walking.async;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another on a single-thread executor, in the order that they are submitted.
 */
public class TaskQueue implements WalkingTask.TaskListener {

    public final ArrayDeque<WalkingTask> pendingTasks = new ArrayDeque<>();

    public final BlockingQueue<Runnable> workQueue;
    public final ThreadPoolExecutor executor;

    public WalkingTask runningTask = null;

    public TaskQueue() {
        workQueue = new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);
    }

    public void submit(WalkingTask task) {
        task.listener = this;
        pendingTasks.add(task);

        if (runningTask == null) {
            if ((runningTask = pendingTasks.poll()) != null) {
                runningTask.executeOnExecutor(executor);
            }
        }
    }

    @Override
    public void onTaskFinished(WalkingTask task) {
        runningTask = null;

        if ((runningTask = pendingTasks.poll()) != null) {
            runningTask.executeOnExecutor(executor);
        }
    }
}
