package io.znz.hospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search field of the picker screens and the patients tab.
 */
public class FontIconEditText extends EditText {

    public FontIconEditText(Context context) {
        super(context);
    }

    public FontIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontIconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
