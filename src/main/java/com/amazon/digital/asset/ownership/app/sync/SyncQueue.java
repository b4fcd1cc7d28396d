/*
 * A first-in, first-out queue of sync Entry objects backed by a synchronized LinkedList. Every
 * method also locks the list itself, so compound steps such as checking the size and then removing
 * happen atomically. Entries are added singly or in bulk and taken from the head one, N or all at
 * a time; the peek methods return copies so callers never iterate the live list. An Entry holds a
 * content type fixed at construction, plus mutable request and receive counts, a payload and a
 * reason string.
 */
package com.amazon.digital.asset.ownership.app.sync;

import android.util.Log;

import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A thread-safe queue that stores sync requests, although it should be
 * generic enough for use in other places.
 */
public class SyncQueue {

    private static final String TAG = Utils.getTag(SyncQueue.class);
    /**
     * The synchronized wrapper uses itself as its monitor, so the explicit blocks on this list and
     * the wrapper's internal locking share one lock.
     */
    private final List<Entry> queue = Collections
            .synchronizedList(new LinkedList<Entry>());

    /**
     * Duplicates are allowed; enqueueing the same content type twice yields two separate entries.
     */
    public void enqueue(final Entry savedEntry) {
        synchronized (queue) {
            queue.add(savedEntry);
        }
    }

    /**
     * The whole batch is added under one lock, so a concurrent dequeue never sees only part of it.
     */
    public void enqueueAll(final List<Entry> entries) {
        Log.d(TAG, "Enqueuing:" + entries);
        synchronized (queue) {
            queue.addAll(entries);
        }
        Log.d(TAG, "Queue Status:" + queue);
    }

    /**
     * Removes and returns the head entry, or null when the queue is empty.
     */
    public Entry dequeue() {
        synchronized (queue) {
            if (queue.size() > 0) {
                return queue.remove(0);
            }
            return null;
        }
    }

    public int size() {
        synchronized (queue) {
            return queue.size();
        }
    }

    public List<Entry> dequeueAll() {
        synchronized (queue) {
            if (queue.size() > 0) {
                // The copy is taken before clearing, so the returned list keeps every entry while
                // the queue becomes empty. An empty queue returns the immutable empty list
                // instead, which callers cannot add to.
                List<Entry> entries = new LinkedList<Entry>(queue);
                queue.removeAll(queue);
                return entries;
            }
            return Collections.emptyList();
        }
    }

    /**
     * Returns a snapshot that later queue changes do not affect; the Entry objects in it are the
     * same instances as in the queue.
     */
    public List<Entry> peekAll() {
        synchronized (queue) {
            return new LinkedList<Entry>(queue);
        }
    }

    /**
     * return the first object in the queue without removing it.
     * To avoid, concurrent modification exception, it returns a new copy of
     * the object that makes it safe for clients to concurrently modify the instance
     * they acquire.
     *
     * @return the first object without removing. Null if queue is empty.
     */
    public Entry peek() {
        synchronized (queue) {
            if (queue.size() > 0) {
                // The copy carries only the content type: request count, receive count, payload
                // and reason take the constructor defaults of 0, 0, null and null.
                return new Entry(queue.get(0).getContentType());
            }
            return null;
        }
    }

    /**
     * Removes min(n, size) entries from the head, in order. For example, n = 5 with 3 queued
     * returns all 3, and n of zero or less returns an immutable empty list without touching the
     * queue.
     */
    public List<Entry> dequeueN(int n) {
        synchronized (queue) {
            int i = n;
            if (queue.size() > n) {
                i = n;
            } else {
                i = queue.size();
            }
            if (i > 0) {
                List<Entry> batch = new ArrayList<Entry>();
                for (int j = 0; j < i; j++) {
                    batch.add(queue.remove(0));
                }
                return batch;
            }
            return Collections.emptyList();
        }
    }

    /**
     * A sync queue entry that stores the important information needed to make a call
     * to the service.
     *
     */
    public static class Entry {
        private final ContentType contentType;
        private int recieveCount;
        private int requestCount;
        private String payload;
        private String reason;

        public Entry(final ContentType contentType) {
            this(contentType, 0);
        }

        /**
         * requestCount is stored as given, and the one-argument constructor passes 0; reason stays
         * null until setReason is called.
         */
        public Entry(final ContentType contentType, int requestCount) {
            this.contentType = contentType;
            setRequestCount(requestCount);
            setPayload(null);
            setRecieveCount(0);
        }

        public ContentType getContentType() {
            return contentType;
        }

        public int getRecieveCount() {
            return recieveCount;
        }

        public void setRecieveCount(int recieveCount) {
            this.recieveCount = recieveCount;
        }

        public int getRequestCount() {
            return requestCount;
        }

        public void setRequestCount(int requestCount) {
            this.requestCount = requestCount;
        }

        public String getPayload() {
            return payload;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        /**
         * The reason field is left out of this text, so log lines built from entries show no
         * reason.
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{ contentType:").append(getContentType())
                    .append(", requestCount:").append(getRequestCount())
                    .append(", recieveCount:").append(getRecieveCount())
                    .append(", payload:").append(getPayload()).append(" }");
            return builder.toString();
        }
    }
}
