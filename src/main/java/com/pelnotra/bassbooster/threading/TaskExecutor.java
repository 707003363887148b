/*
 * Builds one TaskExecutor lazily under a lock, and with it one fixed pool of two threads. At most
 * two tasks run at once, and the rest wait in the pool's queue.
 */
package com.pelnotra.bassbooster.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for work that must stay off the main thread.
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    private final ExecutorService backgroundPool = Executors.newFixedThreadPool(2);

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public ExecutorService getBackgroundPool() {
        return backgroundPool;
    }
}
