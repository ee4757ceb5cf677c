/*
 * Fans each RecyclerView scroll event out to every registered subscriber, in registration order.
 * setOnScrollListener attaches this object so that the RecyclerView calls onScrolled, which passes
 * the int deltas on to each Subscriber's float-based update.
 */
package com.sb.app.contact;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class IndexScrollListener extends RecyclerView.OnScrollListener implements Publisher {
    /**
     * A subscriber registered twice is notified twice, and one unregister call removes only one of
     * its entries.
     */
    private List<Subscriber> subscribers;

    public IndexScrollListener() {
        subscribers = new ArrayList<>();
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        notifySubscribers(rv, dx, dy);
    }

    @Override
    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public void notifySubscribers(RecyclerView rv, int dx, int dy) {
        for (Subscriber subscriber : subscribers) {
            subscriber.update(rv, dx, dy);
        }
    }

    public void setOnScrollListener(RecyclerView recyclerView) {
        recyclerView.setOnScrollListener(this);
    }
}
