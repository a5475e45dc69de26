package com.lanmeto.anyshare.appwidght;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    /**
     * 在文本所在行的垂直范围 [top, bottom] 内垂直居中绘制图片，水平位置为 x。
     * @param canvas the canvas
     * @param text the text, can be Spanned
     * @param start the start position of the text, inclusive
     * @param end the end position of the text, exclusive
     * @param x coordinate for the horizontal leading edge of text
     * @param top the top of the line for this text
     * @param y the baseline of this text
     * @param bottom the line's bottom
     * @param paint the paint
     */
    @Override
    public void draw(Canvas canvas,  CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // save/restore keeps the translation from moving text drawn after this span.
        canvas.save();
        //图像的垂直居中的偏移量，即中心位置减去图像高度的一半，这个top和bottom是文本所在行的范围
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    /**
     * 返回图片的宽度。如果提供了 fm，则根据图片高度和字体高度调整 fm 的 top、ascent、descent 和 bottom，使图片与文字垂直居中。
     * @param paint the work paint that exists in the text
     * @param text the entire text
     * @param start the start offset of this span within the text, inclusive
     * @param end the end offset of this span within the text, exclusive
     * @param fm the destination for metrics information, can be null
     * @return 图片边界的 right 值
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
            int paintHeight = paintFm.bottom - paintFm.top;
            int drawHalfHeight = (rect.bottom - rect.top) / 2;
            int drawMargin = paintHeight / 4; // 字体最小的行间距为是字体的0.25倍 要不显示不全
            int drawBottom = drawHalfHeight - drawMargin;
            // Example: font top -30, bottom 8 gives paintHeight 38 and margin 9. A 40px image
            // gives half 20, so ascent is -29 and descent 11. The line spans 40px, the image
            // height.
            fm.ascent = -(drawHalfHeight + drawMargin);
            fm.bottom = drawBottom;
            fm.top = fm.ascent;
            fm.descent = drawBottom;
        }
        // The bounds' right is used as the width, so bounds are expected to start at left 0. A
        // null fm only asks for this width.
        return rect.right;
    }
}
