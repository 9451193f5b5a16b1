/*
 * Runs b tasks one at a time in submission order. b(task) makes this object the task's listener
 * and appends it to deque c. Field d holds the running task; when d is null, the head of the deque
 * starts on executor b, a one-thread pool backed by queue a. Each finished task calls a, which
 * starts the next one.
 */
package com.iab.omid.library.yoc.walking.a;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another on a single-thread executor, in the order that they are submitted.
 */
public class c implements b.a_2 {

    public final ArrayDeque<b> c = new ArrayDeque<>();

    public final BlockingQueue<Runnable> a;
    public final ThreadPoolExecutor b;

    public b d = null;

    public c() {
        a = new LinkedBlockingQueue<Runnable>();
        b = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, a);
    }

    public void b(b task) {
        task.e_2 = this;
        c.add(task);

        if (d == null) {
            if ((d = c.poll()) != null) {
                d.executeOnExecutor(b);
            }
        }
    }

    @Override
    public void a(b task) {
        d = null;

        if ((d = c.poll()) != null) {
            d.executeOnExecutor(b);
        }
    }
}
