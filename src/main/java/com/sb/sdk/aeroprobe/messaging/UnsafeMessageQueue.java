/*
 * Singly linked FIFO held by head and tail pointers with no locking of its own; callers must
 * serialize access, as PriorityMessageQueue does under its lock.
 */
package com.sb.sdk.aeroprobe.messaging;

class UnsafeMessageQueue {

    private Message queue = null;
    private Message tail = null;

    public UnsafeMessageQueue() {
    }

    Message next() {
        Message n = queue;
        if ( n != null ) {
            queue = n.next;
            n.next = null;
            // When the last node leaves, tail must be cleared too, or a later post would link onto
            // the detached node and lose the message.
            if ( tail == n ) {
                tail = null;
            }
        }
        return n;
    }

    protected void post( Message message ) {
        final Message current = tail;
        if ( current == null ) {
            queue = message;
            tail = message;
        } else {
            current.next = message;
            tail = message;
        }
    }

    protected void postAtFront( Message message ) {
        // On an empty queue the pushed message is also the tail, so a following post appends after
        // it.
        message.next = queue;
        if ( tail == null ) {
            tail = message;
        }
        queue = message;
    }

    /**
     * Removes the specified message from this queue.
     *
     * @param previous The message before the one to be removed.
     * @param current  The message to be removed.
     */
    private void remove( Message previous, Message current ) {
        if ( tail == current ) {
            tail = previous;
        }
        if ( previous == null ) {
            queue = current.next;
        } else {
            previous.next = current.next;
        }
        current.recycle();
    }

    public void clear() {
        Message next = queue;
        while ( next != null ) {
            queue = next.next;
            next.recycle();
            next = queue;
        }
        tail = null;
    }

}
