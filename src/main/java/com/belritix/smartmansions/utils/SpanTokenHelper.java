package com.belritix.smartmansions.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class SpanTokenHelper {

    /**
     * The text between the first two tokens gets the styles, and both tokens are removed. Text
     * without two tokens is returned as it is.
     */
    public CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... styles) {
        String plain = text.toString();
        int start = plain.indexOf(token);
        int end = start < 0 ? -1 : plain.indexOf(token, start + token.length());
        if (end < 0) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.delete(end, end + token.length());
        builder.delete(start, start + token.length());
        for (CharacterStyle style : styles) {
            builder.setSpan(style, start, end - token.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
