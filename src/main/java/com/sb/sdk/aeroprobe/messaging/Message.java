package com.sb.sdk.aeroprobe.messaging;

/************************
 * Represents a queued message with a priority and a file name.
 */
public class Message {
    /**
     * message priority
     */
    public int priority;

    /**
     * file name
     */
    public String fileName;

    // next one in queue
    public Message next;

    /**
     * method Message.
     *
     * @param priority priority
     * @param file     fileName
     */
    public Message(int priority, String file) {
        // Priority is used as an array index by PriorityMessageQueue, so it must lie between 0 and
        // Type.MAX_PRIORITY.
        this.priority = priority;
        this.fileName = file;
    }

    /**
     * recycle method.
     */
    final void recycle() {
        // Drops the link so a removed message no longer holds on to the rest of its old queue.
        next = null;
    }

    /**
     * to string method.
     *
     * @return in string format.
     */
    @Override
    public String toString() {
        return "Message{" +
                "priority=" + priority +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
