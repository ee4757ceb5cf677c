package com.sb.app.contact;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * <h2>ImageCircularViewForContactList</h2>
 * <p>Round contact picture of the contact and favourite rows and of the back-to-call widget.
 * The image (set by Uri, resource, bitmap or drawable) is drawn cropped to a circle.</p>
 */
public class ImageCircularViewForContactList extends CircleImageView {

    public ImageCircularViewForContactList(Context context) {
        super(context);
    }

    public ImageCircularViewForContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
