package com.sb.app.contact;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sbsoftphonesdk.R;

/**
 * <h2>StickyIndex</h2>
 * <p>The A-Z index beside the contact list: a letter at its top that always shows the initial of
 * the first visible row. The initials come from {@link #setDataSet(char[])}, one per row in list
 * order. {@link #setOnScrollListener(RecyclerView)} makes its {@link IndexScrollListener} the
 * list's scroll listener; the index itself and every view passed to
 * {@link #subscribeForScrollListener(Subscriber)} (the fast scroller) follow the list's scrolls
 * through it.</p>
 */
public class StickyIndex extends FrameLayout implements Subscriber {

    private static final String TAG = "StickyIndex";
    private static final int INDEX_TEXT_SIZE_SP = 20;

    private final TextView stickyIndex;
    private final IndexScrollListener scrollListener = new IndexScrollListener();
    private RecyclerView recyclerView;
    private char[] dataSet = new char[0];

    public StickyIndex(Context context) {
        this(context, null);
    }

    public StickyIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickyIndex = new TextView(context);
        stickyIndex.setGravity(Gravity.CENTER);
        stickyIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, INDEX_TEXT_SIZE_SP);
        stickyIndex.setTypeface(Typeface.DEFAULT_BOLD);
        stickyIndex.setTextColor(getResources().getColor(R.color.colorPrimary));
        addView(stickyIndex, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        scrollListener.register(this);
    }

    /**
     * Sets the initials of the rows, index i for adapter position i.
     */
    public void setDataSet(char[] dataSet) {
        this.dataSet = dataSet != null ? dataSet : new char[0];
        showFirstVisibleIndex();
    }

    /**
     * Makes this index's scroll listener the scroll listener of recyclerView.
     */
    public void setOnScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scrollListener.setOnScrollListener(recyclerView);
        showFirstVisibleIndex();
    }

    /**
     * Lets subscriber follow the list's scrolls. A subscriber given again is kept once.
     */
    public void subscribeForScrollListener(Subscriber subscriber) {
        scrollListener.unregister(subscriber);
        scrollListener.register(subscriber);
    }

    /**
     * The letter view at the top of the index.
     */
    public TextView getStickyIndex() {
        return stickyIndex;
    }

    @Override
    public void update(RecyclerView rv, float dx, float dy) {
        showFirstVisibleIndex();
    }

    private void showFirstVisibleIndex() {
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            stickyIndex.setText(dataSet.length > 0 ? String.valueOf(dataSet[0]) : "");
            return;
        }
        View firstChild = recyclerView.getChildAt(0);
        // The position of the last layout: right after a data change the adapter position is
        // unknown until the next layout, which keeps the row where it is.
        int position = recyclerView.getChildLayoutPosition(firstChild);
        if (position >= 0 && position < dataSet.length) {
            stickyIndex.setText(String.valueOf(dataSet[position]));
        } else {
            Log.d(TAG, "showFirstVisibleIndex() no initial for position " + position);
            stickyIndex.setText("");
        }
    }
}
