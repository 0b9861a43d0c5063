/*
 * A TextView subclass that adds no behaviour; its three constructors pass their arguments straight
 * to TextView, so it can be built in code or inflated from layouts.
 */
package io.znz.hospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text line of the profile screen (the review message).
 */
public class FontIconTextView extends TextView {

    public FontIconTextView(Context context) {
        super(context);
    }

    public FontIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
