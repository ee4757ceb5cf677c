/*
 * Queue contract: append a message, push one to the front, take next.
 */
package com.sb.sdk.aeroprobe.messaging;

/****************************************************
 * Queue of messages.
 */
public interface MessageQueue {
    void post(Message msg);

    void postAtFront(Message msg);

    Message next();
}
