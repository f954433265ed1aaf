/*
 * Applies the default bold typeface after super, so it wins over XML font attributes; built
 * through layout inflation.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a bold typeface.
 */
public class BoldEditView extends AppCompatEditText {

    public BoldEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
