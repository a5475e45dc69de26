/*
 * A TextView that, when drawn, refits its text to the maximum line count, placing a "......"
 * marker at the start, end or middle and keeping <em> and </em> tags paired. onTextChanged keeps a
 * normalized copy of new text in fullText and marks a relayout. onDraw then calls ellipsizeText,
 * which measures candidate strings with the tags removed and writes the result back through
 * setTextSafe. While it writes, updatingText stops onTextChanged from overwriting fullText, and
 * listeners are told when the ellipsized state flips. The maximum line count and single-line mode
 * are read from TextView's private fields by reflection.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanmeto.libcommon.widget.ASTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Five_ASTextView extends TextView {


    private final String ellipsis = "......";

    public interface EllipsisListener {
        void onEllipsize(boolean isEfftectEllipsize);
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice per change.
     */
    private final List<EllipsisListener> listeners = new ArrayList<EllipsisListener>();

    /**
     * Set by ellipsizeText to whether the last pass used the middle ellipsis; isCollapsed returns
     * it.
     */
    private boolean expanded;


    /**
     * True only while ellipsizeText sets its own text, so that text does not replace fullText.
     */
    private boolean updatingText;

    private String fullText;

    /**
     * Starts true so the first draw ellipsizes; it is cleared only after a pass that has a line
     * limit.
     */
    private boolean needsRelayout = true;

    /**
     * Kept in step with setLineSpacing so the measuring layouts use the same spacing the view was
     * given through that method.
     */
    private float lineSpacingMult = 1.0f;

    private float lineSpacingExtra = 0.0f;

    /**
     * Tags are removed before measuring, so a candidate is judged by its visible characters. The
     * width is the view width minus horizontal padding.
     */
    private Layout buildLayout(String text) {
        String layoutText = text.replaceAll("<em>", "");
        layoutText = layoutText.replaceAll("</em>", "");

        return new DynamicLayout(layoutText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingExtra, false);
    }


    /**
     * Compares counts only, not order, so "</em>a<em>" counts as balanced.
     */
    private boolean hasBalancedEmTags(String text) {
        int openCount = countOccurrences(text, "<em>");
        int closeCount = countOccurrences(text, "</em>");
        return openCount == closeCount;
    }

    public void addListener(EllipsisListener listener) {
        if (listener == null) {
            // Rejects null at once rather than failing later in the notification loop.
            throw new NullPointerException();
        }
        listeners.add(listener);
    }

    public void removeListener(EllipsisListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns mMaximum only when mMaxMode equals TextView's LINES constant and a limit is set.
     * Otherwise, and on any reflection failure, it returns -1, which makes ellipsizeText change
     * nothing. LINES is static, so getInt ignores the instance passed.
     */
    public int getMaxLines() {
        try {
            Field maxModeField = TextView.class.getDeclaredField("mMaxMode");
            maxModeField.setAccessible(true);
            int maxMode = maxModeField.getInt(this);

            Field maximumField = TextView.class.getDeclaredField("mMaximum");
            maximumField.setAccessible(true);
            int maximum = maximumField.getInt(this);

            Field linesField = TextView.class.getDeclaredField("LINES");
            linesField.setAccessible(true);
            int lines = linesField.getInt(this);

            return maxMode == lines && maximum != Integer.MAX_VALUE ? maximum : -1;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public Five_ASTextView(Context context) {
        super(context);

    }

    public Five_ASTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Five_ASTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextSafe(String text) {
        setText(text);
    }


    public boolean isSingleLine() {
        try {
            Field singleLineField = TextView.class.getDeclaredField("mSingleLine");
            singleLineField.setAccessible(true);
            return singleLineField.getBoolean(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A failure reads as single-line, which makes onDraw skip ellipsizing.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Refitting happens while drawing, when the view already has a width to measure against.
        if (needsRelayout && !isSingleLine()) {
            ellipsizeText();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);

        if (!updatingText) {
            // Normalizes the stored copy by removing newlines, trimming the ends and converting
            // full-width forms. For example, "  Ａ\nB " becomes "AB".
            fullText = text.toString();
            fullText = fullText.replace("\n", "");
            fullText = fullText.trim();
            fullText = toHalfWidth(fullText);
            needsRelayout = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMult = mult;

        super.setLineSpacing(add, mult);
    }

    private void ellipsizeText() {
        // Without a line limit nothing changes and needsRelayout stays true, so each draw checks
        // again.
        int maxLines = getMaxLines();
        String finalText = fullText;
        boolean typeEllipsize = false;
        if (maxLines != -1) // 限制最大行数不为-1 时
        {
            Layout layout = buildLayout(finalText);
            int lineCount = layout.getLineCount();// 文本实际显示行数
            if (lineCount > maxLines) // 文本实际显示行数 大于 最大行数 时
            {
                if (getEllipsize() == TextUtils.TruncateAt.START) // 文字省略模式 START
                {
                    int start = ASTextView.toTaggedIndex(fullText, layout.getLineStart(lineCount - maxLines - 1));
                    finalText = fullText.substring(start);
                    finalText = finalText.trim();

                    while (true) {
                        Layout l = buildLayout(ellipsis + finalText);
                        if (l.getLineCount() > maxLines) {
                            // Drops the leading word, or one character when no space is left,
                            // until the marker plus the rest fits.
                            int index = finalText.indexOf(' ');
                            if (index == -1) {
                                finalText = finalText.substring(1);
                            } else {
                                finalText = finalText.substring(index + 1);
                            }
                        } else {
                            break;
                        }
                    }
                    // A kept closing tag whose opening tag was cut off gets an <em> in front.
                    if (finalText.contains("</em>") && !hasBalancedEmTags(finalText)) {
                        finalText = "<em>" + finalText;
                    }
                    finalText = ellipsis + finalText;

                } else if (getEllipsize() == TextUtils.TruncateAt.END) // 文字省略模式 END
                {
                    // Cuts at the end of the last allowed line, then drops trailing words, or
                    // single characters, until the text plus the marker fits.
                    int end = ASTextView.toTaggedIndex(fullText, layout.getLineEnd(maxLines - 1));
                    finalText = fullText.substring(0, end);
                    finalText = finalText.trim();

                    while (true) {
                        Layout l = buildLayout(finalText + ellipsis);
                        if (l.getLineCount() > maxLines) {
                            int index = finalText.lastIndexOf(' ');
                            if (index == -1) {
                                finalText = finalText.substring(0, finalText.length() - 1);
                            } else {
                                finalText = finalText.substring(0, index);
                            }
                        } else {
                            break;
                        }
                    }
                    // An opening tag whose closing tag was cut off is closed.
                    if (finalText.contains("<em>") && !hasBalancedEmTags(finalText)) {
                        finalText = finalText + "</em>";
                    }
                    finalText = finalText + ellipsis;

                } else if (getEllipsize() == TextUtils.TruncateAt.MIDDLE) // 文字省略模式 MIDDLE
                {
                    // The character at mid belongs to neither half. Example: "abcdefghij" gives
                    // "abcde" and "ghij". Each failed fit then removes one more character from
                    // each side, so count 1 gives "abcd" and "hij".
                    int mid = fullText.length() / 2;
                    String startStr = fullText.substring(0, mid);
                    startStr = startStr.trim();

                    String endStr = fullText.substring(mid + 1);
                    endStr = endStr.trim();
                    int count = 1;
                    boolean isTrimBack = false;
                    while (true) {
                        finalText = startStr + ellipsis + endStr;
                        Layout l = buildLayout(finalText);
                        if (l.getLineCount() > maxLines) {
                            try {
                                // Once a cut index is out of range, count stops growing, so later
                                // passes throw again and shrinking continues through the catch
                                // block.
                                startStr = fullText.substring(0, mid - count);
                                startStr = startStr.trim();
                                endStr = fullText.substring(mid + 1 + count);
                                endStr = endStr.trim();
                                ++count;
                            } catch (StringIndexOutOfBoundsException e) {
                                // 无法再按位置截取时，交替从前段末尾和后段开头删减单词、标签或字符
                                if (isTrimBack) {
                                    int lastSpace = startStr.lastIndexOf(' ');
                                    if (lastSpace == -1) {
                                        if (startStr.endsWith("<em>")) {
                                            startStr = startStr.substring(0, startStr.length() - 4);
                                        } else if (startStr.endsWith("</em>")) {
                                            startStr = startStr.substring(0, startStr.length() - 5);
                                        } else if (startStr.length() != 0) {
                                            startStr = startStr.substring(0, startStr.length() - 1);
                                        }
                                    } else {
                                        startStr = startStr.substring(0, lastSpace);
                                    }
                                    isTrimBack = false;
                                } else {
                                    int firstSpace = endStr.indexOf(' ');
                                    if (firstSpace == -1) {
                                        if (endStr.startsWith("<em>")) {
                                            endStr = endStr.substring(4);
                                        } else if (endStr.startsWith("</em>")) {
                                            endStr = endStr.substring(5);
                                        } else {
                                            endStr = endStr.substring(1);
                                        }
                                    } else {
                                        endStr = endStr.substring(firstSpace + 1);
                                    }
                                    isTrimBack = true;
                                }

                            }
                            // 补全被截断的 em 标签
                            if (startStr.contains("<em>")) {
                                if(!hasBalancedEmTags(startStr)) {
                                    startStr = startStr + "</em>";
                                }
                            }
                            if (endStr.contains("</em>")) {
                                if(!hasBalancedEmTags(endStr)) {
                                    endStr = "<em>"+ endStr;
                                }
                            }
                            finalText = startStr + ellipsis + endStr;
                        } else {
                            break;
                        }
                    }
                    // Only the middle mode sets this, so listeners and isCollapsed report middle
                    // ellipsizing only.
                    typeEllipsize = true;
                }
            }
            // Removes every whitespace character, including spaces between words, so "a b" becomes
            // "ab". This applies even when no truncation happened.
            finalText = finalText.replaceAll("\\s*", "");
            // Text that holds both tags is set again even when unchanged. updatingText is reset in
            // finally, so a failing setText cannot leave onTextChanged ignoring later text.
            if (!finalText.equals(getText())||(finalText.contains("<em>") && finalText.contains("</em>"))) {
                updatingText = true;

                try {
                    setTextSafe(finalText);
                } finally {
                    updatingText = false;
                }
            }

            needsRelayout = false;

            // Listeners hear only changes of state, not every pass.
            if (typeEllipsize != expanded) {
                expanded = typeEllipsize;
                for (EllipsisListener listener : listeners) {
                    listener.onEllipsize(typeEllipsize);
                }
            }
        }
    }

    public boolean isCollapsed() {
        return expanded;
    }

    /**
     * Counts non-overlapping matches; null or empty inputs give 0.
     */
    private int countOccurrences(String text, String target) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(target)) {
            return 0;
        }
        int count = 0;
        int index = 0;
        while ((index = text.indexOf(target, index)) != -1) {
            count++;
            index += target.length();
        }
        return count;
    }

    /**
     * Maps the ideographic space U+3000 to a space, and shifts U+FF01 to U+FF5E down by 65248
     * (0xFEE0) onto ASCII 0x21 to 0x7E, for example U+FF21 to 'A'. Other characters are unchanged.
     */
    public String toHalfWidth(String s){
        char[] c = s.toCharArray();
        for (int i=0;i<c.length;i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        return new String(c);
    }
}
