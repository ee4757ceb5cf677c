/*
 * Contract for registering subscribers and pushing RecyclerView scroll deltas to them.
 */
package com.sb.app.contact;

import android.support.v7.widget.RecyclerView;

public interface Publisher {
    void register(Subscriber subscriber);
    void  unregister(Subscriber subscriber);
    void notifySubscribers(RecyclerView rv, int dx, int dy);
}
