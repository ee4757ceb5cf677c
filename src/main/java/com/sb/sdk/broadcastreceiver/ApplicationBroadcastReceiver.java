/*
 * Declares a broadcast receiver whose onReceive handler takes no action for any intent it
 * receives.
 */
package com.sb.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApplicationBroadcastReceiver extends BroadcastReceiver {
	
	public ApplicationBroadcastReceiver() {
		super();
	}


	@Override
	public void onReceive(Context context, Intent intent) {			

	}

}///~class///
