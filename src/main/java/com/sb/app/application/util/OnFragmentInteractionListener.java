package com.sb.app.application.util;

import android.os.Bundle;

/**
 * Callback for passing data from a fragment to its host.
 */
public interface OnFragmentInteractionListener {
	/**
	 * The bundle content is defined by the fragment that calls this.
	 */
	public void onFragmentInteraction(Bundle bundle);
}
