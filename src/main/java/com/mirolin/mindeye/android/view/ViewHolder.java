package com.mirolin.mindeye.android.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of the view
 */
class ViewHolder {
    /**
     * This is a separate class from TreeViewAdapter's inner ViewHolder, which has text and icon
     * fields.
     */
    TextView textView;
    ImageView imageView;
}
