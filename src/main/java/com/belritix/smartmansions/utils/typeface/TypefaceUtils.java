package com.belritix.smartmansions.utils.typeface;

import android.widget.TextView;

public class TypefaceUtils {

    /**
     * Keeps the view's typeface and sets its style, such as Typeface.BOLD.
     */
    public static void setTypeFace(TextView textView, int style) {
        textView.setTypeface(textView.getTypeface(), style);
    }
}
