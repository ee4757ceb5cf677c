/*
 * Callback an activity uses to pass a Bundle down to a fragment.
 */
package com.sb.app.application;

import android.os.Bundle;

public interface OnFragmentFromActivityInteractionListener {
	public void onActivityInteraction(Bundle activityBundle);
}
