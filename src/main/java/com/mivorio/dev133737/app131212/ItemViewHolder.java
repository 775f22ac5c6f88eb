/*
 * Holds references to a row's title and subtitle text views and its icon view.
 */
package com.mivorio.dev133737.app131212;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
