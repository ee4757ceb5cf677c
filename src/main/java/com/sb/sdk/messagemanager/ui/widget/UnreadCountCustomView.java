package com.sb.sdk.messagemanager.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * <h2>UnreadCountCustomView</h2>
 * <p>A round badge with the number of unread messages ("99+" above 99).</p>
 */
public class UnreadCountCustomView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int unreadCount = 0;

    public UnreadCountCustomView(Context context) {
        this(context, null);
    }

    public UnreadCountCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xff1e88e5);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        setContentDescription(String.valueOf(unreadCount));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, circlePaint);
        textPaint.setTextSize(size * 0.5f);
        String text = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
