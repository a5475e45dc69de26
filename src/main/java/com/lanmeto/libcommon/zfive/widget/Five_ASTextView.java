/*
 * A TextView that shortens its own text to the maximum line count, placing a six-dot marker at the
 * start, end or middle according to getEllipsize(), while keeping <em> tag pairs balanced.
 * onTextChanged stores a normalised copy of each text set from outside and flags it. The next
 * onDraw calls ellipsize(), which measures candidates with a tag-free DynamicLayout, cuts them
 * word by word until they fit, and writes the result back through setDisplayText under the
 * updatingText guard so the stored full text survives. The max-lines and single-line values are
 * read from TextView's private fields by reflection, and listeners hear when the reported state
 * changes.
 */
package com.lanmeto.libcommon.zfive.widget;

import android.annotation.SuppressLint;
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

@SuppressLint("AppCompatCustomView")
public class Five_ASTextView extends TextView {
    /**
     * The marker is measured as part of each candidate, so its width counts toward the line limit.
     */
    private static final String ELLSPSIS_MARKER = "......";

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
    /**
     * The untruncated text with newlines removed, trimmed and converted to half-width; every
     * truncation pass starts from it.
     */
    private String fullText;
    /**
     * Cleared only after a pass that found a line limit; when getMaxLines returns -1 it stays true
     * and onDraw tries again on every draw.
     */
    private boolean needsEllipsize = true;
    /**
     * True only while ellipsize writes its own result, so onTextChanged ignores that change.
     */
    private boolean updatingText;
    /**
     * The last value sent to listeners, compared against each pass's result so that only changes
     * are reported.
     */
    private boolean ellipsized;
    /**
     * Copies of the spacing passed to setLineSpacing, so the measuring layouts break lines the way
     * the view does.
     */
    private float lineSpacingMultiplier=1.0f;
    private float lineSpacingExtra = 0.0f;

    public Five_ASTextView(final Context context) {
        super(context);
    }

    public Five_ASTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public Five_ASTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 全角字符转半角字符
     */
    public String toHalfWidth(String inta) {

        // 12288 becomes a plain space, and 65281..65374 are shifted down by 65248, for example
        // 65313 becomes 65 ('A'); all other characters are kept.
        char[] p = inta.toCharArray();

        for (int i = 0; i < p.length; i++) {
            if (p[i] == 12288) {
                p[i] = (char) 32;
            } else if (p[i] > 65280 && p[i] < 65375) {
                p[i] = (char) (p[i] - 65248);
            }
        }
        return new String(p);
    }

    public void setDisplayText(String text) {
        setText(text);
    }


    public void addEllipsizeListener(final EllipsizeListener listener) {
        // Rejecting null here keeps the notify loop in ellipsize from calling a null listener.
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listeners.add(listener);
    }

    public void removeEllipsizeListener(final EllipsizeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 通过反射读取 TextView 的私有字段，按行数限制时返回最大行数，否则返回 -1
     */
    @Override
    public int getMaxLines() {
        // Returns mMaximum only when mMaxMode equals TextView's static LINES value; a height-based
        // limit or any reflection failure yields -1, which turns truncation off.
        try {
            Field mMaxModeField = TextView.class.getDeclaredField("mMaxMode");
            mMaxModeField.setAccessible(true);
            int mMaxMode = mMaxModeField.getInt(this);
            Field mMaximumField = TextView.class.getDeclaredField("mMaximum");
            mMaximumField.setAccessible(true);
            int mMaximum = mMaximumField.getInt(this);
            Field mLinesField = TextView.class.getDeclaredField("LINES");
            mLinesField.setAccessible(true);
            return mMaxMode == mLinesField.getInt(this) ? mMaximum : -1;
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
     * Reads TextView's private mSingleLine flag.
     *
     * @return the flag's value, or true if it cannot be read.
     */
    @Override
    public boolean isSingleLine() {
        // A failed read returns true, which makes onDraw skip truncation.
        try {
            Field mSingleLineField = TextView.class.getDeclaredField("mSingleLine");
            mSingleLineField.setAccessible(true);
            return mSingleLineField.getBoolean(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Truncation runs before super draws so the shortened text is what gets measured next;
        // setting text here schedules another layout and draw.
        if (this.needsEllipsize && !isSingleLine()) {
            ellipsize();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!updatingText) {
            // Newlines are dropped rather than turned into spaces, so "a\nb" becomes "ab".
            this.fullText = text.toString().replace("\n","").trim(); /*去除换行*/
            this.fullText = toHalfWidth(this.fullText);
            this.needsEllipsize = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingMultiplier = mult;
        this.lineSpacingExtra = add;
        super.setLineSpacing(add, mult);
    }

    private void ellipsize() {
        // Everything below depends on a line limit; with -1 the method does nothing.
        int maxLines = getMaxLines();
        // If the text already fits, this normalised full text is what gets written back.
        String ellipsized = fullText;

        boolean formStart = false;
        if (maxLines != -1) {
            Layout layout = createWorkingLayout(ellipsized);
            int lineCount = layout.getLineCount();

            if (lineCount > maxLines) {
                if (getEllipsize()== TextUtils.TruncateAt.START){
                    String strz = fullText.substring(ASTextView.toTaggedIndex(fullText, layout.getLineStart(lineCount - maxLines - 1))).trim();;

                    while (createWorkingLayout(ELLSPSIS_MARKER + strz).getLineCount() > maxLines) {
                        int indofzs = strz.indexOf(' ');
                        if(indofzs == -1){
                            // Without a space left, one character is dropped per pass.
                            strz = strz.substring(1);
                        } else {
                            strz = strz.substring(indofzs+1);;//截取第一个空格(包括空格）以后的字符串
                        }
                    }
                    if(strz.contains("</em>") && !isEmTagBalanced(strz)){
                        // A closing tag whose opener was cut away gets a new <em> in front so the
                        // pair stays matched.
                        strz = "<em>" + strz;
                    }
                    ellipsized = ELLSPSIS_MARKER+strz;
                }
                else if(getEllipsize() == TextUtils.TruncateAt.END) {
                    // Keeps the text up to the end of the last allowed line, then drops trailing
                    // words, or single characters once no space is left, until text plus marker
                    // fits.
                    String substring3 = fullText.substring(0, ASTextView.toTaggedIndex(fullText, layout.getLineEnd(maxLines - 1))).trim();

                    while (createWorkingLayout(substring3 + ELLSPSIS_MARKER).getLineCount() > maxLines) {
                        int ind = substring3.lastIndexOf(' ');
                        if (ind == -1) {
                            substring3 = substring3.substring(0, substring3.length() - 1);
                        } else {
                            substring3 = substring3.substring(0, ind);
                        }
                    }

                    if(substring3.contains("<em>") && !isEmTagBalanced(substring3)){
                        // An <em> whose closer was cut off is closed again.
                        substring3 += "</em>";
                    }
                    ellipsized = substring3 + ELLSPSIS_MARKER;
                }

                else if(getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
                    // Example: length 11 gives middle 5, front = characters 0..4, back = 6..10,
                    // and the character at 5 is skipped; each failed fit raises n, so n=1 keeps
                    // 0..3 and 7..10.
                    int middle = fullText.length()/2;
                    String frontStr = fullText.substring(0, middle).trim();
                    String midStr = fullText.substring(middle+1).trim();

                    int n = 1;
                    boolean flip = false;
                    ellipsized = frontStr + ELLSPSIS_MARKER + midStr;

                    while (createWorkingLayout(ellipsized).getLineCount() > maxLines) {
                        // Once middle - n drops below 0 or middle + n + 1 passes the length,
                        // substring throws and n stops growing, so every later pass also lands in
                        // the catch and trims words instead.
                        try {
                            frontStr = fullText.substring(0, middle - n).trim();
                            midStr = fullText.substring(middle + n + 1).trim();
                            n++;
                        }
                        catch (java.lang.StringIndexOutOfBoundsException el) {
                            // 按字符截取越界后，交替从前半段末尾和后半段开头逐词删除
                            if (flip) {
                                int ind = frontStr.lastIndexOf(' ');
                                if (ind == -1) {
                                    // A tag at the cut edge is removed whole, 4 or 5 characters,
                                    // so no half tag is left behind.
                                    if(frontStr.endsWith("<em>")){
                                        frontStr = frontStr.substring(0,frontStr.length()-4);
                                    }else if(frontStr.endsWith("</em>")){
                                        frontStr = frontStr.substring(0,frontStr.length()-5);
                                    }else {
                                        if (frontStr.length() != 0) {
                                            frontStr = frontStr.substring(0, frontStr.length() - 1);
                                        }
                                    }
                                } else {
                                    frontStr = frontStr.substring(0, ind);
                                }
                                flip = false;
                            }
                            else {
                                int ind = midStr.indexOf(' ');
                                if (ind == -1){
                                    if(midStr.startsWith("<em>")){
                                        midStr = midStr.substring(4);
                                    }else if(midStr.startsWith("</em>")){
                                        midStr = midStr.substring(5);
                                    }else {
                                        midStr = midStr.substring(1);
                                    }
                                }
                                else {
                                    midStr = midStr.substring(ind + 1);
                                }
                                flip = true;
                            }
                        }
                        // Both halves are rebalanced on every pass, because each trim can split a
                        // tag pair.
                        if(frontStr.contains("<em>") && !isEmTagBalanced(frontStr)){
                            frontStr += "</em>";
                        }
                        if(midStr.contains("</em>") && !isEmTagBalanced(midStr)){
                            midStr = "<em>" + midStr;
                        }
                        ellipsized = frontStr +  ELLSPSIS_MARKER + midStr;
                    }
                    // Only the middle branch sets this, so listeners are told true only for middle
                    // truncation.
                    formStart = true;
                }
            }

            // Writes back when the candidate differs from the shown text, and always when it holds
            // both <em> and </em>.
            if (!ellipsized.equals(getText()) || (ellipsized.contains("<em>") && ellipsized.contains("</em>"))) {
                this.updatingText = true;
                try {
                    // setText calls onTextChanged; the guard keeps the truncated text from
                    // replacing fullText, and finally clears it even if setting the text fails.
                    setDisplayText(ellipsized);
                } finally {
                    this.updatingText = false;
                }
            }

            // Later draws skip truncation until the next outside text change sets the flag again.
            this.needsEllipsize = false;

            if (formStart != this.ellipsized) {
                this.ellipsized = formStart;

                for (final EllipsizeListener listener : this.listeners) {
                    listener.onEllipsizeChanged(formStart);
                }
            }
        }
    }

    private Layout createWorkingLayout(String workingText) {
        // Tags are removed before measuring, so their characters do not count toward width; the
        // available width is the view width minus horizontal padding.
        workingText = workingText.replaceAll("<em>","").replaceAll("</em>","");
        return new DynamicLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    public boolean isEllipsized() {
        return this.ellipsized;
    }

    /**
     * 验证标签是否平衡
     */
    private boolean isEmTagBalanced(String s) {
        // Only the counts are compared, not their order, so "</em><em>" counts as balanced.
        return countOccurrences(s, "<em>") == countOccurrences(s, "</em>");
    }

    /**
     * 计算目标字符串在源字符串中出现的次数
     */
    private int countOccurrences(String source, String target) {
        // An empty source or target gives 0; the search resumes after each match, so matches never
        // overlap.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return 0;
        }
        int count = 0;
        int index = 0;
        while ((index = source.indexOf(target, index)) != -1) {
            count++;
            index += target.length();
        }
        return count;
    }
}
