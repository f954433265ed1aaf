/*
 * Sets the sans-serif-medium family at normal style after super, so it replaces any typeface the
 * XML attributes chose.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a medium (sans-serif-medium) typeface.
 */
public class MediumEditView extends AppCompatEditText {

    public MediumEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
