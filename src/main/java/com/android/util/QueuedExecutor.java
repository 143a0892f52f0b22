/*
 * Runs a worker thread that takes queued items one at a time and hands each to onNext, calling
 * onDone whenever the queue is empty. enqueue and finish wake the thread through lock when it
 * waits. The loop ends when finish clears running or onDone returns true, after which the queue is
 * cleared and dropped.
 */
package com.android.util;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class QueuedExecutor<T> extends Thread {
    private final Object lock = new Object();
    LinkedBlockingQueue<T> blockingQueue = new LinkedBlockingQueue<>();
    boolean running;

    public final boolean enqueue(T item) {
        if (blockingQueue.offer(item)) {
            synchronized (lock) {
                lock.notify();
            }
            return true;
        }
        return false;
    }

    public final boolean remove(T item) {
        return blockingQueue.remove(item);
    }

    public final void clear() {
        blockingQueue.clear();
    }

    public final int size() {
        return blockingQueue.size();
    }

    public final void finish() {
        running = false;
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

    @Override
    public void run() {
        while (running) {
            try {
                // Exceptions and Errors from onNext or onDone, and an interrupted wait, are
                // printed and the loop goes on.
                T item = blockingQueue.poll();
                if (item != null) {
                    onNext(item);
                } else {
                    if (!onDone()) {
                        synchronized (lock) {
                            // An item or finish that came since the poll has already notified, so
                            // there is nothing to wait for then.
                            if (running && blockingQueue.isEmpty()) {
                                lock.wait();
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        cleanUp();
    }

    private void cleanUp() {
        blockingQueue.clear();
        // After this, enqueue, remove, clear and size throw NullPointerException.
        blockingQueue = null;
    }

    public abstract void onNext(T item);

    /**
     * @return result true: break loop, false: going to wait for new item
     */
    public abstract boolean onDone();

}
