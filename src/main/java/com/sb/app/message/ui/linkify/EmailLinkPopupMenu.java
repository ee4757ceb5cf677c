/*
 * Popup menu anchored to a view, filled from the e-mail link menu resource; item clicks are left
 * to the caller.
 */
package com.sb.app.message.ui.linkify;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.sbsoftphonesdk.R;

public class EmailLinkPopupMenu extends PopupMenu {
    public EmailLinkPopupMenu(Context context, View anchor) {
        super(context, anchor);
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.message_email_link_menu, this.getMenu());
    }
}
