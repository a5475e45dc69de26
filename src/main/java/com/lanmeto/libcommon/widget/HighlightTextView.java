/*
 * Colors parts of the displayed text in two ways. highlightKeyword finds each non-overlapping
 * occurrence of a keyword and gives it a color span. setDisplayText goes through setHighlight,
 * which either turns <em> tags into a red font tag for Html.fromHtml or applies red spans at the
 * inherited highlightStarts and highlightEnds ranges, adjusted around a truncated region. The
 * range lists are cleared and truncated is reset after each display, so recorded ranges apply to
 * one text only.
 */
package com.lanmeto.libcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/*
可设置高亮文字
 */
public class HighlightTextView extends ASTextView {
    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void highlightKeyword(String totalText, String keyword, int color){
        List<Integer> listIndex = new ArrayList<>();
        int offset, lastIndex;
        offset = 0;
        // An empty keyword yields no matches, so the text is set with no spans.
        int step = keyword.length();
        String str = totalText;
        do{
            // 空关键字不做匹配
            lastIndex = step > 0 ? str.indexOf(keyword) : -1;
            if(lastIndex != -1){
                // indexOf returns a position in the remaining substring; adding offset turns it
                // into a position in totalText, e.g. "abcab" with "ab" finds 0, then 1 in "cab" +
                // 2 = 3.
                lastIndex += offset;
                listIndex.add(lastIndex);
                // 剪切字符串并偏移位置
                offset = lastIndex + step;
                // The search resumes after the match, so overlaps are skipped, e.g. "aa" in "aaa"
                // matches only at 0.
                str = totalText.substring(offset);
            }
        }while (lastIndex != -1);

        SpannableStringBuilder builder = new SpannableStringBuilder(totalText);
        for(Integer index : listIndex){
            // A new span object per match, because setting the same span again would move it
            // instead of adding one.
            builder.setSpan(new ForegroundColorSpan(color), index, index + step, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }

    @Override
    public void setDisplayText(String str){
        //高亮设置
        setHighlight(str);
    }

    /**
     * 含<em>标签时按标签做高亮；否则根据记录的高亮区间做高亮，
     * truncated 为true时 [truncateStart，truncateEnd]之后的区间按截断长度前移
     * */

    private void setHighlight(String str){
        int highlightOffset = 0;

        // Both tags must be present; the recorded ranges are ignored in this branch but still
        // cleared at the end.
        if(str.contains("<em>") && str.contains("</em>")){
            setText(Html.fromHtml(str.replaceAll("<em>","<font color=\"#E10014\">").replaceAll("</em>","</font>")));
            truncated = false;
        }else {

            if (truncated) {
                // Positions after the truncated region move left by its length minus 3, e.g.
                // truncateStart 10 and truncateEnd 30 give 17.
                highlightOffset = truncateEnd - truncateStart - 3;
            }

            SpannableString spannableString = new SpannableString(str);
            if (highlightStarts != null && highlightEnds != null) {
                for (int i = 0; i < highlightStarts.size() && i < highlightEnds.size(); i++) {
                    // Ranges lying wholly inside the truncated region are not shown.
                    if (highlightStarts.get(i) >= truncateStart && highlightEnds.get(i) <= truncateEnd) {
                        continue;
                    } else if (highlightStarts.get(i) < truncateStart && highlightEnds.get(i) >= truncateStart) {
                        // A range that starts before the region and reaches into it is colored
                        // only up to truncateStart.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E10014")), highlightStarts.get(i), truncateStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (highlightStarts.get(i) <= truncateEnd && highlightEnds.get(i) > truncateEnd) {
                        // A range that reaches past the region is colored from the shifted end
                        // onward, e.g. offset 17 and range 25–35 give 13–18.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E10014")), truncateEnd - highlightOffset, highlightEnds.get(i) - highlightOffset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (highlightStarts.get(i) > truncateEnd && highlightEnds.get(i) > truncateEnd) {
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E10014")), highlightStarts.get(i) - highlightOffset, highlightEnds.get(i) - highlightOffset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        // Other ranges, such as those wholly before truncateStart, are colored at
                        // their recorded positions.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E10014")), highlightStarts.get(i), highlightEnds.get(i), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            setText(spannableString);
            truncated = false;
        }
        if(highlightStarts != null && highlightEnds != null) {
            highlightStarts.clear();
            highlightEnds.clear();
        }
    }

}
