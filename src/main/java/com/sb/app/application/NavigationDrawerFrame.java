package com.sb.app.application;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * <h2>NavigationDrawerFrame</h2>
 * <p>The root frame of the navigation drawer panel in main_activity_layout (the drawer child of
 * main_activity_DrawerLayout, gravity start). It holds the account header, the account list and
 * the drawer entries; MainActivity sizes its width and asks the DrawerLayout whether it is
 * open.</p>
 */
public class NavigationDrawerFrame extends FrameLayout {

    public NavigationDrawerFrame(Context context) {
        super(context);
    }

    public NavigationDrawerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
