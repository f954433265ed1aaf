/*
 * Sets the sans-serif family at normal style after super, so it replaces any typeface chosen by
 * the XML attributes.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a regular (sans-serif) typeface.
 */
public class RegularEditView extends AppCompatEditText {

    public RegularEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
