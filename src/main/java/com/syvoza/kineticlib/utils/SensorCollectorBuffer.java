/*
 * Bounded buffer of the most recent items; insert and get are synchronized on the buffer, so
 * threads can share it.
 */
package com.syvoza.kineticlib.utils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Fixed-capacity buffer that keeps the latest items inserted: once full, each insert drops the
 * oldest item.
 */
public class SensorCollectorBuffer<T> {
    private final int mCapacity;
    private final LinkedList<T> mItems = new LinkedList<>();

    public SensorCollectorBuffer(int capacity) {
        mCapacity = capacity;
    }

    public synchronized void insert(T item) {
        // With capacity 3 and a, b, c held, inserting d first removes a, leaving b, c, d.
        if (mItems.size() >= mCapacity) {
            mItems.removeFirst();
        }
        mItems.addLast(item);
    }

    /**
     * Returns a new list of the held items, oldest first.
     */
    public synchronized ArrayList<T> get() {
        return new ArrayList<>(mItems);
    }
}
