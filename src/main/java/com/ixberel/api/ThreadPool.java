/*
 * Runs tasks on one shared cached pool that reuses idle threads and creates new ones without
 * limit.
 */
package com.ixberel.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService _pool = Executors.newCachedThreadPool();

    public static void execute(Runnable r) {
        _pool.execute(r);
    }
}
