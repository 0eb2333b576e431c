/*
 * Fixed-size FIFO of strings shared through one instance: push drops the oldest entry once the
 * size reaches RequestHelper.getCapacity(), and poll removes from the front, returning null when
 * empty.
 */
package com.wellato.logger.transport;

import java.util.ArrayList;

// ArrayList DS  used for implementing Bounded queue
public final class BoundedLogQueue {
    private static BoundedLogQueue instance = null;
    public static ArrayList<String> entries;

    public static synchronized BoundedLogQueue getInstance() {
        if (instance == null) {
            instance = new BoundedLogQueue();
            entries = new ArrayList<>((int) RequestHelper.getCapacity());
        }

        return instance;
    }

    private BoundedLogQueue() { }

    public synchronized String poll() {
        if (entries.size() > 0) {
            return entries.remove(0);
        }
        return null;
    }

    public synchronized void push(String value) {

        // Capacity is read on every push; example: with capacity 2 holding [a, b], push c leaves
        // [b, c].
        if (entries.size() < RequestHelper.getCapacity()) {
            entries.add(value);
        }
        else {
            entries.remove(0);
            entries.add(value);
        }
    }
}
