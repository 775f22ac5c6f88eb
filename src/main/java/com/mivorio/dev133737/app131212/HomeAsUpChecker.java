/*
 * Computes home-as-up use on the first call only; later calls return that cached answer whatever
 * arguments they pass.
 */
package com.mivorio.dev133737.app131212;

import android.app.Activity;

public final class HomeAsUpChecker {
    private boolean hasChecked = false;
    private boolean shouldUseHomeAsUp = false;
    
    public boolean shouldUseHomeAsUp(Activity activity, String value) {
    	if (!hasChecked) {
    		// A null value counts as not "none", so it yields true.
    		shouldUseHomeAsUp = (!"none".equals(value)) || (ActionBarHelper.getParentActivityName(activity) != null);
    		hasChecked = true;
    	}
    	return shouldUseHomeAsUp;
    }
}
