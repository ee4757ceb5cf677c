/*
 * Receives the RecyclerView and its scroll deltas, widened from int to float.
 */
package com.sb.app.contact;

import android.support.v7.widget.RecyclerView;

public interface Subscriber {
    void update(RecyclerView rv, float dx, float dy);
}
