/*
 * A TextView that colours every occurrence of a keyword. highlightText collects the start offsets
 * of non-overlapping matches, puts a ForegroundColorSpan of the given colour over each one, and
 * sets the styled text.
 */
package com.lanmeto.anyshare.zfive.appwidght;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * description :给TextView中关键字加颜色
 */
public class Five_CustomTextView extends TextView {
    public Five_CustomTextView(Context context) {
        super(context);
    }

    public Five_CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Five_CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /***
     * Description : 将关键字高亮
     *
     * @param content :内容
     * @param keyword :关键字
     * @param color   : 高亮颜色
     */
    public void highlightText(String content, String keyword, int color) {
        List<Integer> indexLs = new ArrayList<>();
        // index is the absolute offset in content at which tempContent begins, so adding it to pos
        // turns a match in the substring into an offset in content.
        int index = 0;
        String tempContent = content;
        while (true) {
            int pos = tempContent.indexOf(keyword);
            // An empty keyword ends the loop at once, so no text is coloured. Otherwise indexOf
            // would match at 0 forever. A null content or keyword throws NullPointerException.
            if (pos != -1 && keyword.length() > 0) {
                pos = pos + index;
                indexLs.add(pos);
                // The search resumes after the end of each match, so matches never overlap.
                // Example: content "aaaa" with keyword "aa" records offsets 0 and 2, then the
                // empty remainder gives -1 and the loop ends.
                index = pos + keyword.length();
                tempContent = content.substring(index);
            } else {
                break;
            }
        }

        SpannableStringBuilder style = new SpannableStringBuilder(content);
        for (Integer i : indexLs) {
            style.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.setText(style);
    }
}
