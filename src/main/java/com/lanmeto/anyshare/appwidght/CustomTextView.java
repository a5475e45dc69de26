/*
 * Colors every non-overlapping occurrence of a keyword in a text and sets the result as this
 * view's text.
 */
package com.lanmeto.anyshare.appwidght;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomTextView extends TextView {
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
    }

    public void highlightText(String text,String keywords,int color) {
        List<Integer> word = new ArrayList<>();
        int index0 = 0;
        String linstr3 = text;
        int len = keywords.length();

        // index0 holds the absolute offset. Each search runs on the rest of text after the
        // previous match, so for text abab and keyword ab the offsets are 0 and 2. keywords must
        // not be null.
        while (true) {
            int index = linstr3.indexOf(keywords);

            // an empty keyword would match at every position forever
            if (index == -1 || len == 0) {
                break;
            }

            index0 = index + index0;
            word.add(index0);
            index0 = index0 + len;
            linstr3 = text.substring(index0);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (int i : word) {
            int stratIndex1 = i;
            int endIndex1 = stratIndex1 + len;
            // Exclusive bounds keep characters typed next to a match uncolored. The offsets stay
            // in range because each match ends within text.
            builder.setSpan(new ForegroundColorSpan(color), stratIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        setText(builder);
    }
}
