package com.sb.app.application;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.sbsoftphonesdk.R;

/**
 * <h2>SlidingTabStrip</h2>
 * <p>The row of tab views inside {@link SlidingTabLayoutView}. Under the selected tab it draws
 * the selection indicator, which slides and blends its colour towards the next tab while the
 * pager is swiped ({@link #onViewPagerPageChanged(int, float)}). Its colour comes from the
 * {@link SlidingTabLayoutView.TabColorizer} if one is set, else from
 * {@link #setSelectedIndicatorColors(int...)} (colorPrimary by default).</p>
 */
class SlidingTabStrip extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint = new Paint();

    private int mSelectedPosition;
    private float mSelectionOffset;

    private SlidingTabLayoutView.TabColorizer mCustomTabColorizer;
    private int[] mIndicatorColors;

    SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout does not draw itself unless told to.
        setWillNotDraw(false);
        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS
                * getResources().getDisplayMetrics().density);
        mIndicatorColors = new int[]{getResources().getColor(R.color.colorPrimary)};
    }

    void setCustomTabColorizer(SlidingTabLayoutView.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Colours by tab position, repeating when there are more tabs than colours.
     */
    void setSelectedIndicatorColors(int... colors) {
        mCustomTabColorizer = null;
        mIndicatorColors = colors;
        invalidate();
    }

    /**
     * position is the page on the left of the swipe and positionOffset (0 to 1) how far the
     * next page has come in.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int childCount = getChildCount();
        if (childCount == 0 || mSelectedPosition >= childCount) {
            return;
        }
        View selectedTab = getChildAt(mSelectedPosition);
        int left = selectedTab.getLeft();
        int right = selectedTab.getRight();
        int color = getIndicatorColor(mSelectedPosition);

        if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
            int nextColor = getIndicatorColor(mSelectedPosition + 1);
            if (color != nextColor) {
                color = blendColors(nextColor, color, mSelectionOffset);
            }
            View nextTab = getChildAt(mSelectedPosition + 1);
            left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
        }

        mSelectedIndicatorPaint.setColor(color);
        int height = getHeight();
        canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
    }

    private int getIndicatorColor(int position) {
        if (mCustomTabColorizer != null) {
            return mCustomTabColorizer.getIndicatorColor(position);
        }
        return mIndicatorColors[position % mIndicatorColors.length];
    }

    /**
     * ratio 1 gives color1, 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
