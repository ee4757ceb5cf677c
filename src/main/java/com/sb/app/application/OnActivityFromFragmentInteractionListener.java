/*
 * Callback a fragment uses to pass a Bundle up to its activity.
 */
package com.sb.app.application;

import android.os.Bundle;

public interface OnActivityFromFragmentInteractionListener {
	public void onFragmentInteraction(Bundle fragmentBundle);
}
