/*
 * Applies sans-serif-medium at normal style after super, overriding XML font attributes, in the
 * constructor used by layout inflation.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView with a medium (sans-serif-medium) typeface.
 */
public class MediumTextView extends AppCompatTextView {

    public MediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
