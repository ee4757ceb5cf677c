/*
 * Tints its drawable with a color state list read from the first attribute of the CustomImageView
 * styleable. The tint uses SRC_IN, so the color replaces the image's colors and keeps its alpha.
 * The tint is applied once when attributes are read, and again on every drawable-state change if
 * the list is stateful.
 */
package com.sb.app.application;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sbsoftphonesdk.R;

public class CustomImageView extends ImageView {

    private ColorStateList mColorStateList;

    /**
     * Built without attributes, the list stays null and the image is never tinted.
     */
    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(context, attrs, defStyle);
    }

    private void initialise(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomImageView, defStyle, 0);
        // first attribute of the styleable holds the tint color list
        mColorStateList = typedArray.getColorStateList(0);
        typedArray.recycle();
        if (mColorStateList != null) {
            updateTintColor();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Stateful lists are re-applied here; a non-stateful list is applied once when the
        // attributes are read.
        if (mColorStateList != null && mColorStateList.isStateful()) {
            updateTintColor();
        }
    }

    private void updateTintColor() {
        // If the current drawable state matches no entry in the list, the normal nav drawer icon
        // color is used.
        int color = mColorStateList.getColorForState(getDrawableState(), getResources().getColor(R.color.nav_drawer_item_icon_normal));
        super.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
