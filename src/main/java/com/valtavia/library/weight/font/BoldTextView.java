/*
 * Forces the default bold typeface after super, replacing any typeface from XML, in the inflater's
 * two-argument constructor.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView with a bold typeface.
 */
public class BoldTextView extends AppCompatTextView {

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
