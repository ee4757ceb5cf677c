/*
 * Keeps one lazily created linked queue per priority level and serializes every post and take on a
 * single lock. next scans levels from Type.MAX_PRIORITY down to 0, so a waiting higher-priority
 * message always wins; within a level post gives FIFO order and postAtFront puts a message ahead
 * of the rest.
 */
package com.sb.sdk.aeroprobe.messaging;

import com.sb.sdk.aeroprobe.Type;

/**
 * Provides support for queuing messages sorted by message priority.
 */
public class PriorityMessageQueue implements MessageQueue {

    private final Object LOCK = new Object();
    /**
     * Indexed directly by priority, so a message's priority must lie in 0..Type.MAX_PRIORITY or
     * the lookup throws.
     */
    private final UnsafeMessageQueue[] queues = new UnsafeMessageQueue[ Type.MAX_PRIORITY + 1 ];

    @Override
    public void post( Message message ) {
        synchronized ( LOCK ) {
            int priority = message.priority;
            if ( queues[ priority ] == null ) {
                queues[ priority ] = new UnsafeMessageQueue();
            }
            queues[ priority ].post( message );
        }
    }

    @Override
    public void postAtFront( Message message ) {
        synchronized ( LOCK ) {
            int priority = message.priority;
            if ( queues[ priority ] == null ) {
                queues[ priority ] = new UnsafeMessageQueue();
            }
            queues[ priority ].postAtFront( message );
        }
    }

    @Override
    public Message next() {
        synchronized ( LOCK ) {
            for ( int i = Type.MAX_PRIORITY; i >= 0; i-- ) {
                UnsafeMessageQueue queue = queues[ i ];

                if ( queue == null ) {
                    continue;
                }

                Message m = queue.next();
                if ( m != null ) {
                    return m;
                }
            }
        }
        return null;
    }

}
