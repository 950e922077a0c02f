/*
 * An EditText that can load its typeface from the app's assets. Every constructor forwards its
 * attributes to applyCustomFont, which reads a font file name from the MyTextView styleable.
 */
package com.valrovex.spinwheel.playquiz.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valrovex.spinwheel.playquiz.R;

public class EditTextCustom extends EditText {

    public EditTextCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public EditTextCustom(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public final void applyCustomFont(AttributeSet attrs) {
        setSelected(true);
        // Skipped in the layout editor preview, where fonts are not loaded from assets;
        // setSelected above still runs there.
        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);

                String fontName = typedArray.getString(1);

                if (fontName != null) {
                    Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                    setTypeface(customFont);
                }

                // Recycling hands the TypedArray back for reuse, so it must not be read after this
                // call.
                typedArray.recycle();
            }
        }
    }
}
