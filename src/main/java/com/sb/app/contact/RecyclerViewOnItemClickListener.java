package com.sb.app.contact;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * <h2>RecyclerViewOnItemClickListener</h2>
 * <p>Item touch listener that turns a single tap on a RecyclerView row into
 * {@link OnItemClickListener#onItemClick(View, int)} with the row view and its adapter position.
 * Scrolls and flings are left to the RecyclerView.</p>
 */
public class RecyclerViewOnItemClickListener implements RecyclerView.OnItemTouchListener {

    private static final String TAG = "RecyclerViewOnItemClick";

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerViewOnItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(childView);
            if (position != RecyclerView.NO_POSITION) {
                Log.d(TAG, "onItemClick() position " + position);
                mListener.onItemClick(childView, position);
            }
        }
        // The row's own views still get the touch.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
