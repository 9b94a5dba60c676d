/*
 * TextView that applies a custom font named in its XML attributes through AppUtils, for every
 * constructor that receives attributes. Built from code with no attributes, it keeps the default
 * typeface.
 */
package com.jv.bobby.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jv.bobby.R;

public class TextViewFont extends TextView {

    public TextViewFont(Context context) {
        super(context);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public TextViewFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // Reads the font attribute of the TextView styleable array.
        AppUtils.setFontFromAttributes(this, context, attrs, R.styleable.TextView, R.styleable.TextView_font);
    }
}
