/*
 * Callback that receives a View to act on.
 */
package com.mivorio.dev133737.app131212;

import android.view.View;

public interface ViewActionListener {
    void onView(View view);
}
