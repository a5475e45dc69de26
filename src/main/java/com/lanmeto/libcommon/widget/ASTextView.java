/*
 * A TextView that shortens its text to the max-lines limit, with "......" at the start or end, or
 * "..." inside the last line for middle ellipsizing, while keeping <em> highlight markers
 * balanced. onTextChanged captures the raw text (newlines dropped, trimmed, full-width characters
 * made half-width) and flags it. The next onDraw then runs applyEllipsis, which measures layouts
 * of the tag-free text and applies the result through setDisplayText. The settingText flag stops
 * that rewrite from replacing the captured text. getMaxLines and isSingleLine read TextView's
 * private state by reflection.
 */
package com.lanmeto.libcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class ASTextView extends TextView {

    /**
     * Used by the START and END modes; the MIDDLE mode inserts three dots instead.
     */
    private final String ellipsis = "......";

    /**
     * Text before ellipsizing, still holding its <em> and </em> tags, as captured in
     * onTextChanged.
     */
    private String rawText;
    /**
     * truncateStart and truncateEnd bound the span cut from the line-broken MIDDLE text, and
     * truncated reports that a cut happened. Only the MIDDLE branch sets them.
     */
    protected int truncateStart = 0;
    protected int truncateEnd = 0;
    protected boolean truncated = false;

    /**
     * Offsets in the MIDDLE output where highlights open (starts) and close (ends), counting the
     * inserted line breaks. They are rebuilt on each MIDDLE pass.
     */
    protected ArrayList<Integer> highlightStarts;

    protected ArrayList<Integer> highlightEnds;
    /**
     * Starts true and is set again by each text change. It is cleared only after applyEllipsis
     * runs with a line limit.
     */
    private boolean needsEllipsis = true;
    private boolean settingText;

    private float lineSpacingMultiplier = 1.0F;
    private float lineSpacingExtra = 0.0F;

    public ASTextView(Context context) {
        super(context);
    }

    public ASTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ASTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every ellipsized result is applied through this method.
     */
    public void setDisplayText(String s) {
        setText(s);
    }

    private void applyEllipsis() {
        // -1 means no limit. Nothing is done then, and needsEllipsis stays true, so each draw
        // checks again.
        int userMaxLines = getMaxLines();
        String ellipsizedText = rawText;

        if (userMaxLines != -1) {
            Layout layout = createLayout(ellipsizedText);
            // Despite its name, this is the line count of the full text, not the limit.
            int maxLines = layout.getLineCount();

            // MIDDLE ellipsizes whenever the text wraps at all; the other modes only when it
            // exceeds the limit.
            if (maxLines > userMaxLines || (maxLines > 1 && getEllipsize() == TextUtils.TruncateAt.MIDDLE)) {
                if (getEllipsize() == TextUtils.TruncateAt.START) {
                    // Starts one line earlier than the limit needs, and the loop below trims from
                    // there. With 5 lines and a limit of 2 it starts at line index 2, so three
                    // lines are kept. toTaggedIndex maps the layout offset back into the tagged
                    // text.
                    String orignialText = rawText.substring(toTaggedIndex(rawText, layout.getLineStart(maxLines - userMaxLines - 1))).trim();
                    String text = orignialText;

                    // Drops the first word and its space, or a single character when no space is
                    // left, until "......" plus the text fits.
                    while (createLayout(ellipsis + text).getLineCount() > userMaxLines) {
                        int pos = text.indexOf(' ');
                        if (pos == -1) {
                            text = text.substring(1);
                        } else {
                            text = text.substring(pos + 1);
                        }
                    }

                    // Trimming can cut off an opening tag but leave its closing one, so a tag is
                    // opened again at the front.
                    if (text.contains("</em>") && !hasBalancedEmTags(text)) {
                        text = "<em>" + text;
                    }
                    ellipsizedText = ellipsis + text;

                } else if (getEllipsize() == TextUtils.TruncateAt.END) {
                    // Cuts at the end of the last allowed line; with a limit of 2 that is the end
                    // of line index 1.
                    String orignialText = rawText.substring(0, toTaggedIndex(rawText, layout.getLineEnd(userMaxLines - 1))).trim();
                    String text = orignialText;

                    // Drops the last word at its space, or one character when no space is left,
                    // until the text plus "......" fits.
                    while (createLayout(text + ellipsis).getLineCount() > userMaxLines) {
                        int pos = text.lastIndexOf(' ');
                        if (pos == -1) {
                            text = text.substring(0, text.length() - 1);
                        } else {
                            text = text.substring(0, pos);
                        }
                    }

                    // Closes a highlight whose </em> was cut off.
                    if (text.contains("<em>") && !hasBalancedEmTags(text)) {
                        text = text + "</em>";
                    }
                    ellipsizedText = text + ellipsis;
                } else if (getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
                    int desiredWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    TextPaint paint = getPaint();

                    StringBuilder truncatedStart = new StringBuilder();

                    highlightStarts = new ArrayList<>();
                    highlightEnds = new ArrayList<>();

                    String truncatedEditText = rawText;
                    // The loop walks the tag-free characters, while truncatedEditText loses each
                    // tag as it is passed, so a tag sits before character i exactly when its
                    // indexOf equals i.
                    StringBuilder sbOrigin = new StringBuilder(truncatedEditText.replace("<em>", "").replace("</em>", ""));

                    int currentLine = 1;
                    int truncateTmpLineStART = 0;
                    // Position in the output text, counting the inserted line breaks.
                    int outputIndex = 0;

                    for (int i = 0; i < sbOrigin.length(); i++) {
                        if (i == truncatedEditText.indexOf("<em>")) {
                            highlightStarts.add(outputIndex);
                            truncatedEditText = truncatedEditText.replaceFirst("<em>", "");
                        } else if (i == truncatedEditText.indexOf("</em>")) {
                            highlightEnds.add(outputIndex);
                            truncatedEditText = truncatedEditText.replaceFirst("</em>", "");
                            // Handles a </em> followed at once by <em>, both at the same position.
                            if (i == truncatedEditText.indexOf("<em>")) {
                                highlightStarts.add(outputIndex);
                                truncatedEditText = truncatedEditText.replaceFirst("<em>", "");
                            }
                        }
                        char c = sbOrigin.charAt(i);
                        truncatedStart.append(c);
                        // Wraps by hand: when the current line is too wide and it is not yet the
                        // last allowed line, a break goes before the character just added. The
                        // last line is never broken.
                        if (currentLine < userMaxLines && paint.measureText(truncatedStart.substring(truncateTmpLineStART)) > desiredWidth) {
                            truncatedStart.insert(truncatedStart.length() - 1, "\n");
                            // A highlight recorded at this character's position moves one place
                            // for the inserted break; for example a start at 10 becomes 11.
                            int index = highlightStarts.indexOf(outputIndex);
                            if (index > -1) {
                                highlightStarts.set(index, highlightStarts.get(index) + 1);
                            }
                            index = highlightEnds.indexOf(outputIndex);
                            if (index > -1) {
                                highlightEnds.set(index, highlightEnds.get(index) + 1);
                            }
                            // The line being measured then begins with the break character itself.
                            truncateTmpLineStART = truncatedStart.lastIndexOf("\n");
                            outputIndex++;
                            currentLine++;
                        }
                        outputIndex++;
                    }
                    ellipsizedText = truncatedStart.toString();
                    // Only the last line can still be too wide, so its middle is cut.
                    if (paint.measureText(truncatedStart.substring(truncateTmpLineStART)) > desiredWidth) {
                        // Keeps the break and the two characters after it, or the first three
                        // characters when no break was inserted.
                        truncateStart = truncateTmpLineStART + 3;
                        StringBuilder truncateSBTmp = new StringBuilder(ellipsizedText.substring(0, truncateStart));
                        truncateSBTmp.append("...");

                        // Adds characters from the end, one at a time, right after "...", until
                        // the last line overflows. The character that overflows is removed, and
                        // the kept tail starts at length minus i.
                        for (int i = 0; i < truncatedStart.length(); i++) {
                            char c = truncatedStart.charAt(truncatedStart.length() - 1 - i);
                            truncateSBTmp.insert(truncateStart + 3, c);
                            if (paint.measureText(truncateSBTmp.substring(truncateTmpLineStART)) > desiredWidth) {
                                truncateSBTmp.deleteCharAt(truncateStart + 3);
                                truncateEnd = truncatedStart.length() - i;
                                ellipsizedText = truncatedStart.substring(0, truncateStart) + "..." + truncatedStart.substring(truncateEnd);
                                truncated = true;
                                break;
                            }
                        }
                    }
                }
            }

            // The result is also applied again whenever it carries both tag kinds, even when equal
            // to the current text.
            if (!ellipsizedText.equals(getText()) || (ellipsizedText.contains("<em>") && ellipsizedText.contains("</em>"))) {
                // Set during the call so that onTextChanged keeps rawText. The finally resets the
                // flag even if setText throws.
                settingText = true;

                try {
                    setDisplayText(ellipsizedText);
                } finally {
                    settingText = false;
                }
            }

            needsEllipsis = false;
        }
    }

    private Layout createLayout(String ellipsizedText) {
        // Tags are removed so that only visible characters are measured; the width is the view
        // width minus padding.
        String text = ellipsizedText.replaceAll("<em>", "").replaceAll("</em>", "");
        return new DynamicLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    /**
     * Maps an offset in the tag-stripped layout text to the matching offset in the tagged text.
     */
    public static int toTaggedIndex(String tagged, int strippedIndex) {
        // count counts visible characters, and tags are stepped over before the check. For
        // "a<em>b</em>c" with index 1 the result is 5, the position of b after the tag. An index
        // past the end gives the full length.
        int count = 0;
        int i = 0;
        while (i < tagged.length()) {
            if (tagged.startsWith("<em>", i)) {
                i += 4;
            } else if (tagged.startsWith("</em>", i)) {
                i += 5;
            } else {
                if (count == strippedIndex) {
                    return i;
                }
                count++;
                i++;
            }
        }
        return tagged.length();
    }

    private boolean hasBalancedEmTags(String text) {
        // Compares counts only, not their order.
        int openingEm = countOccurrences(text, "<em>");
        int closingEm = countOccurrences(text, "</em>");

        return openingEm == closingEm;
    }

    public boolean isTruncated() {
        return truncated;
    }

    /**
     * Reads TextView's private max-lines state through reflection.
     */
    @Override
    public int getMaxLines() {
        try {
            Field mMaxMode_Field = TextView.class.getDeclaredField("mMaxMode");
            mMaxMode_Field.setAccessible(true);
            int mMaxMode = mMaxMode_Field.getInt(this);
            Field mMaximum_Field = TextView.class.getDeclaredField("mMaximum");
            mMaximum_Field.setAccessible(true);
            int mMaximum = mMaximum_Field.getInt(this);
            Field LINES_Field = TextView.class.getDeclaredField("LINES");
            LINES_Field.setAccessible(true);
            int LINES = LINES_Field.getInt(this);
            // Reports a limit only in lines mode with a limit set. Any reflection failure falls
            // through to -1, which turns off ellipsizing.
            return (mMaxMode == LINES && mMaximum != Integer.MAX_VALUE) ? mMaximum : -1;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads TextView's private single-line flag through reflection.
     */
    @Override
    public boolean isSingleLine() {
        try {
            Field mSingleLine_Field = TextView.class.getDeclaredField("mSingleLine");
            mSingleLine_Field.setAccessible(true);
            return mSingleLine_Field.getBoolean(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // On reflection failure the view is treated as single-line, so onDraw skips ellipsizing.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before the superclass draws, so the shortened text is what gets painted.
        // Single-line text is left to TextView.
        if (needsEllipsis && !isSingleLine()) {
            applyEllipsis();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);

        if (!settingText) {
            // Newlines are removed because the MIDDLE branch inserts its own breaks and the other
            // modes measure the text as one flow.
            rawText = text.toString().replace("\n", "").trim();
            rawText = toHalfWidth(rawText);
            needsEllipsis = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Kept so that createLayout measures with the same spacing that was set through this
        // method.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;

        super.setLineSpacing(add, mult);
    }

    private int countOccurrences(String text, String searchedFor) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(searchedFor)) {
            return 0;
        }

        int count = 0;
        int index = 0;

        while (true) {
            // Searching resumes after each match, so matches never overlap; empty input gives 0.
            index = text.indexOf(searchedFor, index);
            if (index != -1) {
                index += searchedFor.length();
                count++;
            } else {
                return count;
            }
        }
    }

    public String toHalfWidth(String str) {
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // U+3000 becomes a normal space. Characters U+FF01 to U+FF5E move down by 0xFEE0 to
            // ASCII; for example 65313 (full-width A) becomes 65, A.
            if (charArray[i] == '\u3000') {
                charArray[i] = (char) 32;
            } else if (charArray[i] > 65280 && charArray[i] < 65375) {
                charArray[i] = (char) (charArray[i] - 65248);
            }
        }
        return new String(charArray);
    }
}
