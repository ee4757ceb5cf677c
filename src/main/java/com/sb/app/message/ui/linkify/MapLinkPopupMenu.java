/*
 * Popup menu anchored to a view, filled from the map link menu resource; item clicks are left to
 * the caller.
 */
package com.sb.app.message.ui.linkify;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.sbsoftphonesdk.R;

public class MapLinkPopupMenu extends PopupMenu {
    public MapLinkPopupMenu(Context context, View anchor) {
        super(context, anchor);
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.message_map_link_menu, this.getMenu());
    }
}
