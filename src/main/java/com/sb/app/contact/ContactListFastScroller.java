package com.sb.app.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sbsoftphonesdk.R;

/**
 * <h2>ContactListFastScroller</h2>
 * <p>The drag bar beside the contact list. Its handle sits at the list's scroll position (it
 * follows the list as a {@link Subscriber} of the sticky index's scroll listener). Dragging along
 * the bar jumps the list to the row at the same fraction of its length and shows that row's
 * initial (from the adapter's {@link TextGetter}) in the sticky index letter.</p>
 */
public class ContactListFastScroller extends View implements Subscriber {

    private static final String TAG = "ContactListFastScroller";
    private static final int HANDLE_HEIGHT_DIPS = 48;
    private static final int HANDLE_WIDTH_DIPS = 8;
    private static final int HANDLE_RADIUS_DIPS = 4;

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handleRect = new RectF();
    private final float handleWidth;
    private final float handleHeight;
    private final float handleRadius;
    private RecyclerView recyclerView;
    private TextView stickyIndex;
    /**
     * Handle position as a fraction of the bar, 0 at the top and 1 at the bottom.
     */
    private float handleFraction;
    private boolean dragging;

    public ContactListFastScroller(Context context) {
        this(context, null);
    }

    public ContactListFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = HANDLE_WIDTH_DIPS * density;
        handleHeight = HANDLE_HEIGHT_DIPS * density;
        handleRadius = HANDLE_RADIUS_DIPS * density;
        handlePaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        followList();
    }

    public void setStickyIndex(TextView stickyIndex) {
        this.stickyIndex = stickyIndex;
    }

    @Override
    public void update(RecyclerView rv, float dx, float dy) {
        if (!dragging) {
            followList();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                followList();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = handleFraction * Math.max(0f, getHeight() - handleHeight);
        float width = Math.min(handleWidth, getWidth());
        float left = (getWidth() - width) / 2f;
        handleRect.set(left, top, left + width, top + Math.min(handleHeight, getHeight()));
        canvas.drawRoundRect(handleRect, handleRadius, handleRadius, handlePaint);
    }

    /**
     * Jumps the list to the row at y's fraction of the bar.
     */
    private void scrollListTo(float y) {
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        handleFraction = Math.max(0f, Math.min(1f, y / getHeight()));
        int position = Math.round(handleFraction * (itemCount - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (stickyIndex != null && recyclerView.getAdapter() instanceof TextGetter) {
            stickyIndex.setText(((TextGetter) recyclerView.getAdapter()).getTextFromAdapter(position));
        }
        Log.d(TAG, "scrollListTo() position " + position + " of " + itemCount);
        invalidate();
    }

    /**
     * Puts the handle at the list's scroll position.
     */
    private void followList() {
        if (recyclerView == null) {
            return;
        }
        int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        handleFraction = scrollable > 0
                ? Math.max(0f, Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) scrollable))
                : 0f;
        invalidate();
    }
}
