/*
 * Text view with two ways to highlight: setTextSafe renders text whose em tags are turned into a
 * fixed-color font tag through HTML, and highlightKeyword colors each occurrence of a keyword with
 * spans.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class Five_HighlightTextView extends Five_ASTextView {

    public Five_HighlightTextView(Context context) {
        super(context);
    }

    public Five_HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Five_HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void setHighlight(String str) {
        String html = str.replaceAll("<em>", "<font color=\"#E10014\">");
        html = html.replaceAll("</em>", "</font>");
        this.setText(Html.fromHtml(html));
    }

    public void highlightKeyword(String text, String kw,int color) {
        List<Integer> index = new ArrayList<Integer>();
        int keywordIndex = 0;
        String keyword = kw;
        int wl = keyword.length();
        // an empty keyword would be found at the same place forever
        if (wl == 0) {
            this.setText(text);
            return;
        }
        int len = 0; // 记录已经查找过的长度
        String tmp = text;
        // Collects absolute start offsets of non-overlapping matches; len is the offset in text
        // where tmp begins. For text "abab" and keyword "ab": found at 0, len becomes 2 and tmp
        // "ab"; found at 0 again, so 2 is recorded and len becomes 4; the search in "" then fails.
        // With "aaa" and "aa" only 0 is recorded, because each search resumes after the previous
        // match.
        do {
            keywordIndex = tmp.indexOf(keyword);
            if (keywordIndex != -1) {
                len += keywordIndex;
                index.add(len);
                len += wl;
                tmp = text.substring(len);
            }
        }
        while (keywordIndex != -1);

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        for (Integer start : index) {
                style.setSpan(new ForegroundColorSpan(color), start,
                        start + wl, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.setText(style);
    }

    @Override
    public void setTextSafe(String str) {
        setHighlight(str);
    }

    /**
     * Sets the string as plain text with no highlighting.
     */
    public void setHighlightText(String str) {
            this.setText(str);
    }
}
