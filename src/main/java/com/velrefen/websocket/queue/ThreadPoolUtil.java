/*
 * Builds thread pools whose threads are named from a format pattern.
 */
package com.velrefen.websocket.queue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 線程池
 */
public class ThreadPoolUtil {
    public static ThreadPoolExecutor newNamedThreadPool(int coreSize, int maxSize, final String name) {
        // Because the LinkedBlockingQueue is unbounded, tasks wait in it once coreSize threads
        // exist, so the pool does not grow past coreSize. The 60 s keep-alive applies only to
        // threads above core.
        return new ThreadPoolExecutor(coreSize, maxSize
                , 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

            private int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                // count fills a %d in name and starts at zero for each factory, so
                // "thread-messagequeue-%d" names the first thread thread-messagequeue-0.
                String threadName = String.format(name, count);
                Thread thread = new Thread(r);
                thread.setName(threadName);
                count++;
                return thread;
            }
        });
    }
}
